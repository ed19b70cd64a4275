package com.ch.utils;

import com.ch.reports.FrameworkException;

import io.appium.java_client.TouchAction;
import io.appium.java_client.ios.IOSElement;
import io.appium.java_client.touch.offset.PointOption;

import java.awt.Robot;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * AppiumUtils methods to for appium related work
 * 
 *
 */
public class AppiumUtils {

	public void waitUntilElementVisible(WebElement element) throws FrameworkException {
		try {
			// Waits up to 45 seconds. A timeout or any other failure is rethrown as
			// FrameworkException.
			WebDriverWait waitToBeVisible = new WebDriverWait(DriverFactory.getIOSDriver(), 45);
			waitToBeVisible.until(ExpectedConditions.visibilityOf(element));
		} catch (Exception e) {
			throw new FrameworkException("Could not find element", e);
		}
	}

	/**
	 * x and y are absolute screen points, not percentages.
	 */
	public static void tapByCoordinates(int x, int y) {

		TouchAction touchAction = new TouchAction(DriverFactory.getIOSDriver());
		touchAction.tap(PointOption.point(x, y)).perform();

	}

	public static void tapAnywhereOnScreen(double WidthPercent, double HeightPercent) throws Exception {
		Dimension size = DriverFactory.getIOSDriver().manage().window().getSize();

		// Convert the percentages into screen coordinates.
		int y = (int) (size.height * (HeightPercent / 100));
		// Percentages run from 0 to 100, and the result is truncated. For example, width 375 at 50
		// gives x 187 (187.5), and height 812 at 10 gives y 81 (81.2).
		int x = (int) (size.width * (WidthPercent / 100));
		@SuppressWarnings("rawtypes")
		TouchAction act = new TouchAction(DriverFactory.getIOSDriver());
		act.tap(PointOption.point(x, y)).perform();
	}

	public static void SwitchToWebView() {

		Set<String> context = DriverFactory.getIOSDriver().getContextHandles();
		// Every handle containing WEBVIEW is switched to in turn, so the last one iterated stays
		// active. With no match the context is left unchanged.
		for (String contextName : context) {

			if (contextName.contains("WEBVIEW")) {
				DriverFactory.getIOSDriver().context(contextName);
			}
		}
	}

	public static void switchToNative() {
		Set<String> context = DriverFactory.getIOSDriver().getContextHandles();
		for (String contextName : context) {
			// Same as above: the last handle containing NATIVE wins, and with no match nothing
			// changes.
			if (contextName.contains("NATIVE")) {
				DriverFactory.getIOSDriver().context(contextName);
			}
		}
	}

	/**
	 * Navigates to the Previous page.
	 */
	public static void navigateBack() {
		DriverFactory.getIOSDriver().navigate().back();
	}

	public static void returnToDefaultContent() throws FrameworkException {
		try {
			DriverFactory.getIOSDriver().switchTo().defaultContent();
		} catch (Exception e) {
			throw new FrameworkException("Return to default content", e);
		}
	}

	/**
	 * Use this function for switching the frame by passing web element
	 * 
	 * param WebElement
	 */
	public void switchToFrame(WebElement element) throws FrameworkException {
		try {
			DriverFactory.getIOSDriver().switchTo().frame(element);
		} catch (Exception e) {
			throw new FrameworkException("Exception in switching the frame by using web element", e);
		}
	}

	/**
	 * refreshes the current Page
	 */
	public static void pageRefresh() {
		DriverFactory.getIOSDriver().navigate().refresh();
	}

	public static boolean isTextPresent(String text) {

		return DriverFactory.getIOSDriver().getPageSource().contains(text);

	}

	/*
	 * tranform string to flot price
	 */
	public static float transformStringToFloatPrice(String s) {
		float price;
		// Strips "$" and parentheses, so "($1,234.50)" becomes 1234.5; the parentheses do not make
		// the value negative.
		String amount = s.replace("$", "");
		amount = amount.replace("(", "").replace(")", "");
		try {

			String withoutCommas = amount.replace(",", "");

			price = Float.parseFloat(withoutCommas);
		} catch (Exception e) {
			// Parses again with commas left in, so input that is not numeric still ends in a
			// NumberFormatException.
			price = Float.parseFloat(amount);
		}

		return price;

	}

	/*
	 * check the element is enables or not meaning.
	 */
	public static boolean isElementEnabled(WebElement element) {
		try {
			// Any exception, such as a stale element, is reported as not enabled.
			return element.isEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * compare List of string it check list is soreted or not
	 */
	public static boolean isSorted(List<String> list) {

		// Checks for ascending order, ignoring case. Equal neighbours pass, and an empty or
		// single-item list counts as sorted.
		for (int i = 0; i < list.size() - 1; i++) {

			if (list.get(i).compareToIgnoreCase(list.get(i + 1)) > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Scroll to the view of the given {@link WebElement}.
	 *
	 * @param element
	 *            - the Web Element that needs to be in View
	 */
	public static void scrollToView(WebElement element) throws FrameworkException {
		try {
			JavascriptExecutor je = (JavascriptExecutor) DriverFactory.getIOSDriver();

			je.executeScript("arguments[0].scrollIntoView();", element);

			// Moves back up 100 px after scrollIntoView has aligned the element to the top.
			je.executeScript("window.scrollBy(0,-100)", "");
		} catch (Exception e) {
			throw new FrameworkException("Exception in scrollToView", e);
		}
	}

	public void scrollToView(By elementBy) {
		WebElement element = DriverFactory.getIOSDriver().findElement(elementBy);
		JavascriptExecutor je = (JavascriptExecutor) DriverFactory.getIOSDriver();

		je.executeScript("arguments[0].scrollIntoView(true);", element);

		// Adjust by -100 px to skip fixed bar blocking a part of screen
		je.executeScript("window.scrollBy(0,-100)", "");
	}

	/**
	 * Clicks the link and simulates key presses in order to open it in a new tab
	 * Also switches to the newest window
	 * 
	 * @param the
	 *            link which we need to open. This should be a link whose href property is present
	 */

	public static void openLinkInNewTab(WebElement link) throws FrameworkException {

		try {
			Keys.chord(Keys.CONTROL, Keys.RETURN);

			// Robot sends OS-level key events to the machine running the test, not through the
			// driver. The browser window must have focus there, and a headless JVM throws
			// AWTException here.
			Robot robo = new Robot();

			Actions builder = new Actions(DriverFactory.getIOSDriver());
			builder.contextClick(link).build().perform();

			// Down then Enter picks the first context-menu entry. Ctrl+Tab then moves to the next
			// tab.
			robo.keyPress(java.awt.event.KeyEvent.VK_DOWN);
			robo.keyPress(java.awt.event.KeyEvent.VK_ENTER);
			robo.keyRelease(java.awt.event.KeyEvent.VK_DOWN);
			robo.keyRelease(java.awt.event.KeyEvent.VK_ENTER);
			robo.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
			robo.keyPress(java.awt.event.KeyEvent.VK_TAB);
			robo.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
			robo.keyRelease(java.awt.event.KeyEvent.VK_TAB);

			Set<String> winSet = DriverFactory.getIOSDriver().getWindowHandles();

			List<String> winList = new ArrayList<String>(winSet);
			// The last handle in iteration order is taken as the newest; that order is set by the
			// driver.
			String newTab = winList.get(winList.size() - 1);

			DriverFactory.getIOSDriver().switchTo().window(newTab);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}

	}

	/**
	 * Simulates the effect of creating a new tab
	 * 
	 * @throws FrameworkException
	 */
	public static void openNewTab() throws FrameworkException {
		try {
			Robot robo = new Robot();

			robo.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
			robo.keyPress(java.awt.event.KeyEvent.VK_T);
			robo.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
			robo.keyRelease(java.awt.event.KeyEvent.VK_T);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}

	}

	/**
	 * Switches to the last opened tab
	 */
	public void switchToNewTab() throws FrameworkException {
		try {
			Set<String> winSet = DriverFactory.getIOSDriver().getWindowHandles();

			List<String> winList = new ArrayList<String>(winSet);
			String newTab = winList.get(winList.size() - 1);

			DriverFactory.getIOSDriver().switchTo().window(newTab);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}

	/**
	 * Closes the last opened tab and switches to the remaining last one
	 */
	public static void closeCurrentTab() throws FrameworkException {
		try {
			Set<String> winSet = DriverFactory.getIOSDriver().getWindowHandles();

			List<String> winList = new ArrayList<String>(winSet);
			String newTab = winList.get(winList.size() - 1);
			DriverFactory.getIOSDriver().switchTo().window(newTab).close();

			// Handles are read again because the closed window is no longer in the set. If none
			// remain, get(-1) throws and the error is wrapped.
			Set<String> winSet2 = DriverFactory.getIOSDriver().getWindowHandles();

			List<String> winList2 = new ArrayList<String>(winSet2);
			String newTab2 = winList2.get(winList2.size() - 1);
			DriverFactory.getIOSDriver().switchTo().window(newTab2);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}

	}

	/**
	 * Simulates the effect by open a link in a new window
	 * 
	 * @param the
	 *            link which we need to open
	 */

	public void openLinkInNewWindow(By link) throws FrameworkException {

		try {
			WebElement element = DriverFactory.getIOSDriver().findElement(link);
			Robot robo = new Robot();

			Actions builder = new Actions(DriverFactory.getIOSDriver());
			builder.contextClick(element).build().perform();

			// Two Down presses select the second context-menu entry before Enter.
			robo.keyPress(java.awt.event.KeyEvent.VK_DOWN);
			robo.keyRelease(java.awt.event.KeyEvent.VK_DOWN);
			robo.keyPress(java.awt.event.KeyEvent.VK_DOWN);
			robo.keyPress(java.awt.event.KeyEvent.VK_ENTER);
			robo.keyRelease(java.awt.event.KeyEvent.VK_DOWN);
			robo.keyRelease(java.awt.event.KeyEvent.VK_ENTER);

			// Switches to each window in turn and ends on the last handle iterated.
			for (String winHandle : DriverFactory.getIOSDriver().getWindowHandles()) {
				DriverFactory.getIOSDriver().switchTo().window(winHandle);
			}
		} catch (Exception e) {
			throw new FrameworkException(e);
		}

	}

	// Hiding the IOS device keyBoard.
	public static void iOSHideKeyBoard() throws FrameworkException {
		try {
			DriverFactory.getIOSDriver().hideKeyboard();
		} catch (Exception ex) {
			throw new FrameworkException(ex);
		}
	}

	public static void singleText() {
		IOSElement textField = DriverFactory.getIOSDriver().findElement(By.xpath(
				"//*[@id=\"myo_toolkit\"]/div/div/div[2]/div/div/div/div[2]/div[3]/div[3]/div[2]/div/input"));
		textField.sendKeys(Keys.NUMPAD7);
	}

	public static void singleText1() {
		IOSElement textField = DriverFactory.getIOSDriver().findElement(By.xpath(
				"//*[@id=\"myo_toolkit\"]/div/div/div[2]/div/div/div/div[2]/div[3]/div[3]/div[2]/div/input"));
		textField.sendKeys(Keys.NUMPAD7);
		DriverFactory.getIOSDriver().findElement(By.xpath(
				"//*[@id=\"myo_toolkit\"]/div/div/div[2]/div/div/div/div[2]/div[3]/div[3]/div[2]/div/input"))
				.sendKeys(Keys.chord("a"));
	}

}
