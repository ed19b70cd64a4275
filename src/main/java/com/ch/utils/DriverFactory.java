/*
 * Creates Selenium or Appium drivers from a RunConfig and keeps one per thread. setWebDriver picks
 * a creator by the integration name and stores the result in a ThreadLocal. The getters then read
 * it back for the calling thread only. BrowserStack and Sauce Labs send iOS and Android to Appium
 * drivers and everything else to a RemoteWebDriver, chcloud always uses a RemoteWebDriver, and any
 * other integration starts a local browser. Until setWebDriver has run on a thread, the getters
 * return null there.
 */
package com.ch.utils;

import com.ch.config.RunConfig;
import com.ch.reports.FrameworkException;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidElement;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSElement;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.openqa.selenium.opera.OperaDriver;
import org.openqa.selenium.opera.OperaOptions;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;
import org.openqa.selenium.safari.SafariOptions;

public class DriverFactory {
    private static final Logger LOGGER = Logger.getLogger(DriverFactory.class.getName());

    /**
     * Each thread sees only the driver it set itself, so tests running on separate threads do not
     * share a session.
     */
    private static ThreadLocal<WebDriver> webDriver = new ThreadLocal<>();

    public static WebDriver getDriver() {
        return webDriver.get();
    }

    /**
     * Returns null if no driver was set and throws ClassCastException if the thread's driver is
     * not an IOSDriver; getAndroidDriver behaves the same way for AndroidDriver.
     */
    public static IOSDriver<IOSElement> getIOSDriver() {

        return (IOSDriver<IOSElement>) webDriver.get();
    }

    public static AndroidDriver<AndroidElement> getAndroidDriver() {

        return (AndroidDriver<AndroidElement>) webDriver.get();
    }

    /**
     * A malformed remote URL is logged and rethrown as FrameworkException. A configuration that
     * matches no local browser stores null without raising any error.
     */
    public static void setWebDriver(RunConfig runConfig) throws FrameworkException {
        try {
            webDriver.set(DriverFactory.getDriverInstance(runConfig));
        } catch (MalformedURLException e) {
            LOGGER.log(Level.SEVERE, "Unable to create driver instance", e);

            throw new FrameworkException(e);
        }
    }

    private static WebDriver getDriverInstance(RunConfig runConfig) throws MalformedURLException {

        LOGGER.info("RunConfig set for getting driver instance " + runConfig);

        if(runConfig.getCapabilities()!=null) {
            LOGGER.info("Capabilities initiated in RunConfig " + runConfig.getCapabilities());

        }

        WebDriver driver = null;

        // Integration names match ignoring case, so "BrowserStack" also selects this branch; a
        // null integration throws NullPointerException.
        if (runConfig.getIntegration().equalsIgnoreCase("browserstack")) {
            driver = getBrowserStackDriver(runConfig);
        } else if (runConfig.getIntegration().equalsIgnoreCase("chcloud")) {

            driver = getCHCloudDriver(runConfig);
        } else if (runConfig.getIntegration().equalsIgnoreCase("saucelabs")) {
            driver = getSauceLabsDriver(runConfig);
        } else {
            driver = getLocal(runConfig);
        }

        LOGGER.info(" Return driver instance " + driver);

        if(driver!=null) {
            // The cast holds for every driver built here, since the Selenium and Appium drivers
            // used all extend RemoteWebDriver.
            LOGGER.info(" Driver initiated with capabilities " + ((RemoteWebDriver) driver).getCapabilities());
        }

        return driver;
    }

    private static WebDriver getBrowserStackDriver(RunConfig runConfig) throws MalformedURLException {

        // Example: os "iOS" gives an IOSDriver on the remote URL, while os "Windows" gives a
        // RemoteWebDriver with the configured capabilities.
        if (runConfig.getOs().equalsIgnoreCase("ios")) {

            return getIOSMobileDriver(runConfig);
        } else if (runConfig.getOs().equalsIgnoreCase("android")) {
            return getAndroidMobileDriver(runConfig);
        }

        else {

            return new RemoteWebDriver(new URL(runConfig.getRemoteDriverURL()), runConfig.getCapabilities());
        }
    }

    private static WebDriver getSauceLabsDriver(RunConfig runConfig) throws MalformedURLException {

        if (runConfig.getOs().equalsIgnoreCase("ios")) {

            return getIOSMobileDriver(runConfig);
        } else if (runConfig.getOs().equalsIgnoreCase("android")) {
            return getAndroidMobileDriver(runConfig);
        }

        else {

            return new RemoteWebDriver(new URL(runConfig.getRemoteDriverURL()), runConfig.getCapabilities());
        }

    }

    /**
     * The OS is ignored here, so mobile runs on this integration get a RemoteWebDriver rather than
     * an Appium driver.
     */
    private static WebDriver getCHCloudDriver(RunConfig runConfig) throws MalformedURLException {

        return new RemoteWebDriver(new URL(runConfig.getRemoteDriverURL()), runConfig.getCapabilities());
    }

    public static IOSDriver<IOSElement> getIOSMobileDriver(RunConfig runConfig) throws MalformedURLException {

        return new IOSDriver<IOSElement>(new URL(runConfig.getRemoteDriverURL()), runConfig.getCapabilities());

    }

    public static AndroidDriver<AndroidElement> getAndroidMobileDriver(RunConfig runConfig)
            throws MalformedURLException {

        return new AndroidDriver<AndroidElement>(new URL(runConfig.getRemoteDriverURL()), runConfig.getCapabilities());
    }

    private static WebDriver getLocal(RunConfig runConfig) {

        WebDriver driver = null;

        MutableCapabilities capabilities = new MutableCapabilities();

        String browserName = runConfig.getBrowser();

        // The configured capabilities are merged in only when they are non-empty; otherwise every
        // local branch starts from an empty set.
        if (runConfig.getCapabilities() != null && !runConfig.getCapabilities().asMap().isEmpty()) {

            capabilities.merge(runConfig.getCapabilities());

        }

        // OS names match ignoring case. Windows supports firefox, IE, Edge, opera and chrome;
        // Linux supports firefox and chrome; Mac supports chrome and safari. Any other pairing
        // leaves driver null, and that null is returned.
        if (runConfig.getOs().equalsIgnoreCase("Windows")) {

            if (browserName.equalsIgnoreCase("firefox")) {

                FirefoxOptions options = new FirefoxOptions(capabilities);

                driver = new FirefoxDriver(options);

            }

            if (browserName.equalsIgnoreCase("IE")) {
                InternetExplorerOptions options = new InternetExplorerOptions(capabilities);

                driver = new InternetExplorerDriver(options);

            }

            if (browserName.equalsIgnoreCase("Edge")) {

                // Edge and Opera receive the capabilities through merge on new options, Firefox,
                // IE and Safari receive them through their options constructors, and Chrome takes
                // them directly.
                EdgeOptions options = new EdgeOptions().merge(capabilities);

                driver = new EdgeDriver(options);
            }

            if (browserName.equalsIgnoreCase("opera")) {

                OperaOptions options = new OperaOptions().merge(capabilities);

                driver = new OperaDriver(options);

            }

            if (browserName.equalsIgnoreCase("chrome")) {

                driver = new ChromeDriver(capabilities);

            }

        }

        else if (runConfig.getOs().equalsIgnoreCase("Linux")) {
            if (browserName.equalsIgnoreCase("firefox")) {

                FirefoxOptions options = new FirefoxOptions(capabilities);

                driver = new FirefoxDriver(options);

            }

            if (browserName.equalsIgnoreCase("chrome")) {

                driver = new ChromeDriver(capabilities);

            }
        }

        else if (runConfig.getOs().equalsIgnoreCase("Mac")) {
            if (browserName.equalsIgnoreCase("chrome")) {

                driver = new ChromeDriver(capabilities);

            }

            if (browserName.equalsIgnoreCase("safari")) {
                       SafariOptions options = new SafariOptions(capabilities);

                       driver = new SafariDriver(options);

                   }

        }

        RemoteWebDriver remoteWebDriver = (RemoteWebDriver) driver;

        if (remoteWebDriver != null) {
            LOGGER.info(" Driver Initiated with Capabilties" + remoteWebDriver.getCapabilities().asMap());
        }

        return driver;
    }

}
