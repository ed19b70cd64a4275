/*
 * Builds one shared RunConfig per TestNG suite from the suite's parameters and creates a WebDriver
 * from it before each test method. setUpRunConfig fills blank parameters from config and server
 * properties, normalizes case, picks a default device for mobile and tablet runs, and then loads
 * the service property cache. beforeInvocation hands the static runConfig to DriverFactory, so
 * suite setup has to finish first. afterInvocation quits whatever driver DriverFactory currently
 * holds.
 */
package com.ch.test;

import com.ch.config.RunConfig;
import com.ch.constants.FileConstants;
import com.ch.reports.FrameworkException;
import com.ch.retry.RetryAnalyzerAnnotationTransformerListener;
import com.ch.service.exception.ServiceException;
import com.ch.utils.DriverFactory;
import com.ch.utils.PropertyReader;
import com.ch.utils.PropertyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.WebDriver;
import org.testng.ITestContext;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Optional;
import org.testng.annotations.Parameters;

/**
 * AbstractTestSetup to provide common functionality for all tests
 *
 */
public abstract class AbstractTestSetup {

	private static final Logger LOGGER = Logger.getLogger(AbstractTestSetup.class.getName());

	/**
	 * Properties file that is loaded into the PropertyReader cache at the end of suite setup.
	 */
	private static String filePath = FileConstants.CONFIG_HOME + "ch-services.properties";

	/**
	 * Static, so every subclass instance shares it. It is null until setUpRunConfig runs, and each
	 * run of setUpRunConfig replaces it with a new object.
	 */
	public static RunConfig runConfig = null;

	/**
	 * Before suite implementation to perform common setup for all tests
	 */
	@BeforeSuite(alwaysRun = true)
	@Parameters({ "environment", "formfactor", "integration", "suite", "group", "os", "osVersion", "browser", "autversion", "autURL",
			"device", "executionId", "siteName", "projectName", "subscriptionKey" })
	
	
	public void setUpRunConfig(@Optional String environment, @Optional String formfactor, @Optional String integration,
			@Optional String suite, @Optional String group, @Optional String os, @Optional String osVersion,
			@Optional String browser, @Optional String autVersion, @Optional String autURL, @Optional String device,
			@Optional String executionId, @Optional String siteName, @Optional String projectName,
			@Optional String subscriptionKey, ITestContext context) throws FrameworkException {

		// Registered on the suite before any test runs, so the retry transformer is in place for
		// every method in the suite.
		context.getSuite().addListener(new RetryAnalyzerAnnotationTransformerListener());

		
		String loggingConfigPath = PropertyUtil.getConfigValue("LOGGING_CONFIG_PATH");
		// With a single argument this is true for null or "", so logging is only reconfigured when
		// LOGGING_CONFIG_PATH has a value.
		if(!StringUtils.isAllEmpty(loggingConfigPath)) {
			LogManager logManager = LogManager.getLogManager();

	        // Loading and reading java util logging config.
		    File loggerFile = null;
		    try {
		        loggerFile = new File(loggingConfigPath);
		        // A missing file is skipped without a message. A read failure is only logged as a
		        // warning, and setup continues with the current logging settings.
		        if(loggerFile.exists()) {
		            try (FileInputStream loggingConfig = new FileInputStream(loggingConfigPath)) {
		                LogManager.getLogManager().readConfiguration(loggingConfig);
		            }
		        }
		    } catch (Exception exception) {
		    	LOGGER.warning("Could not read and load logging.properties");
		    }
		    
		    // Read after the reload, so it shows the file's ConsoleHandler level when the file was
		    // loaded. It may be null if no level is set.
		    String property  = logManager.getProperty("java.util.logging.ConsoleHandler.level");            
		    LOGGER.info("Logging Level "+property);
		}
	
		// set default values when not specified
		if (StringUtils.isEmpty(os)) {
			os = PropertyUtil.getConfigValue("OS");
		}
		if (StringUtils.isEmpty(integration)) {
			integration = PropertyUtil.getConfigValue("INTEGRATION");
		}
		if (StringUtils.isEmpty(formfactor)) {
			formfactor = PropertyUtil.getConfigValue("FORM_FACTOR");
		}
		if (StringUtils.isEmpty(browser)) {
			browser = PropertyUtil.getConfigValue("BROWSER_NAME");
		}
		if (StringUtils.isEmpty(autVersion)) {
			autVersion = PropertyUtil.getConfigValue("RELEASE_VERSION");
		}
		// generate a local execution id when none is given
		if (StringUtils.isEmpty(executionId)) {
			// For example "local-" followed by a random UUID, so each run without an id still gets
			// a distinct one.
			UUID uuid = UUID.randomUUID();
			executionId = "local-" + uuid.toString();
		}
		if (StringUtils.isEmpty(siteName)) {
			siteName = PropertyUtil.getServerValue("SITE_NAME");
		}

		if (StringUtils.isEmpty(environment)) {
			environment = PropertyUtil.getServerValue("ENVIRONMENT");
		}

		if (StringUtils.isEmpty(subscriptionKey)) {
			subscriptionKey = PropertyUtil.getServerValue("SUBSCRIPTION_KEY");
		}

		if (StringUtils.isEmpty(suite)) {
			// Falls back to the TestNG suite's own name.
			suite = context.getSuite().getName();
		}

		// Lowercasing happens after the defaults, so values taken from properties are normalized
		// too.
		if (!StringUtils.isEmpty(os)) {
			os = os.toLowerCase();
		}
		if (!StringUtils.isEmpty(integration)) {
			integration = integration.toLowerCase();
		}
		if (!StringUtils.isEmpty(formfactor)) {
			formfactor = formfactor.toLowerCase();
			// An explicit device always wins; otherwise the BrowserStack default for the os is
			// used. For example, with formfactor "mobile", os "ios", no device and integration
			// "saucelabs", device becomes BS_DEFAULT_IOS_DEVICE. SL_DEFAULT_IOS_DEVICE is used
			// only if that property is empty.
			if (formfactor.equalsIgnoreCase("mobile")) {
				String defaultIosDevice = PropertyUtil.getConfigValue("BS_DEFAULT_IOS_DEVICE");
				String defaultAndroidDevice = PropertyUtil.getConfigValue("BS_DEFAULT_ANDROID_DEVICE");
				if (StringUtils.isEmpty(device)) {
					if (os.equalsIgnoreCase("ios")) {
						device = defaultIosDevice;
					} else if (os.equalsIgnoreCase("android")) {
						device = defaultAndroidDevice;
					}
				}
				if (integration.equalsIgnoreCase("saucelabs")) {

					String defaultSLIosDevice = PropertyUtil.getConfigValue("SL_DEFAULT_IOS_DEVICE");
					String defaultSLAndroidDevice = PropertyUtil.getConfigValue("SL_DEFAULT_ANDROID_DEVICE");
					if (StringUtils.isEmpty(device)) {
						if (os.equalsIgnoreCase("ios")) {
							device = defaultSLIosDevice;
						} else if (os.equalsIgnoreCase("android")) {
							device = defaultSLAndroidDevice;
						}
					}
				}

			} else if (formfactor.equalsIgnoreCase("tablet")) {
				// Same choice as for mobile, but using the tablet-specific property keys.
				String defaultIosDevice = PropertyUtil.getConfigValue("BS_TB_DEFAULT_IOS_DEVICE");
				String defaultAndroidDevice = PropertyUtil.getConfigValue("BS_TB_DEFAULT_ANDROID_DEVICE");
				if (StringUtils.isEmpty(device)) {
					if (os.equalsIgnoreCase("ios")) {
						device = defaultIosDevice;
					} else if (os.equalsIgnoreCase("android")) {
						device = defaultAndroidDevice;
					}
				}
				if (integration.equalsIgnoreCase("saucelabs")) {

					String defaultSLIosDevice = PropertyUtil.getConfigValue("SL_TB_DEFAULT_IOS_DEVICE");
					String defaultSLAndroidDevice = PropertyUtil.getConfigValue("SL_TB_DEFAULT_ANDROID_DEVICE");
					if (StringUtils.isEmpty(device)) {
						if (os.equalsIgnoreCase("ios")) {
							device = defaultSLIosDevice;
						} else if (os.equalsIgnoreCase("android")) {
							device = defaultSLAndroidDevice;
						}
					}
				}

			} else {
				// Any other form factor, such as desktop, discards the device parameter. If
				// formfactor is empty, device is left as given.
				device = null;
			}
		}

		// The TC version comes only from config and has no suite parameter.
		String tcVersion = PropertyUtil.getConfigValue("TC_RELEASE_VERSION");
		runConfig = new RunConfig();

		runConfig.setEnvironment(environment);
		runConfig.setFormFactor(formfactor);
		runConfig.setIntegration(integration);
		runConfig.setSuite(suite);
		runConfig.setGroup(group);
		runConfig.setOs(os);
		runConfig.setOsVersion(osVersion);
		runConfig.setBrowser(browser);
		runConfig.setAutVersion(autVersion);
		runConfig.setDevice(device);
		runConfig.setAutURL(autURL);
		runConfig.setExecutionId(executionId);
		runConfig.setProjectName(projectName);
		runConfig.setSiteName(siteName);
		runConfig.setTcVersion(tcVersion);
		runConfig.setSubscriptionKey(subscriptionKey);

		// This has to come after runConfig is created, because it writes the test count into it.
		setTotalTestMethods(context);
		LOGGER.info(" Total Number of Tests to run " + runConfig.getTotalTestsToRun());

		try {
			// Initialize property cache
			initChServicePropertyCache(filePath);
			// The property cache is loaded before runConfig.init. Any failure in either step ends
			// the JVM with status 1 instead of throwing, which stops the whole suite.
			runConfig.init();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in AbstractTestSetup.beforeSuite", e);
			System.exit(1);
		}

	}

	/**
	 * set total test methods to run
	 */
	public void setTotalTestMethods(ITestContext context) {
		LOGGER.fine("called totalTestMethods() AbstractTestSetup class");
		
		// The count is the size of the suite's full method list, taken when the suite starts.
		runConfig.setTotalTestsToRun(context.getSuite().getAllMethods().size());
	}

	/**
	 * ResetWebDriver method to instantiate Driver instance
	 * 
	 * @throws FrameworkException
	 */
	@BeforeMethod(alwaysRun = true)
	public void beforeInvocation() throws FrameworkException {
		try {
			LOGGER.fine("called resetWebDriver() from beforeInvocation() in AbstractTestSetup class");

			// Failures are wrapped once more here, so a driver error reaches TestNG as a
			// FrameworkException wrapping the one thrown by setWebDriver.
			setWebDriver();
		} catch (Exception e) {

			throw new FrameworkException(e);
		}
	}

	/**
	 * DriverFactory's setWebDriver method to instantiate Driver instance based on
	 * runtime parameters
	 * 
	 * @throws FrameworkException
	 */
	private void setWebDriver() throws FrameworkException {
		try {
			// The driver is built from the static runConfig, so the settings resolved in suite
			// setup apply to every test method.
			DriverFactory.setWebDriver(runConfig);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to create driver instance", e);
			throw new FrameworkException(e);
		}
	}

	/**
	 * AfterInvocation method to Quit Driver instance
	 */
	public void afterInvocation() {
		LOGGER.fine("called quitDriver() from afterInvocation() in AbstractTestSetup class");
		quitDriver();
		LOGGER.info("Driver Quit");
	}

	/**
	 * Driver quit method to shut down the Driver instance
	 */
	private static void quitDriver() {

		// A null driver means nothing was created or it was already cleared, so nothing is quit.
		WebDriver driver = DriverFactory.getDriver();
		if (driver != null) {
			driver.quit();
			driver = null;
		}
	}

	private void initChServicePropertyCache(String filePath) throws ServiceException {

		// Called only to load and cache the file; the returned instance is not kept.
		PropertyReader.getInstance(filePath);
	}

}
