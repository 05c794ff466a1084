/*
 * Runs the AomClient MIDlet headlessly in MicroEmulator and checks what its go, fire-key and exit
 * actions do. Before each test, start() boots a fresh emulator whose context records each
 * platformRequest URL in requested, or throws when refuse is set, so tests cover both the hand-off
 * and its failure. Tests drive the MIDlet through its DisplayAccess and judge that it ended by
 * whether MIDletBridge still reports it as current.
 */
package com.pelvitec.j2me.client.midlet;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;

/** Starts AomClient from AomClient.jad in MicroEmulator, as org.microemu.app.Headless does. */
public class AomClientTest {

	static final String DOWNLOAD_URL = "http://localhost:8080/download"; // AomClient.jad

	/**
	 * URLs given to platformRequest, in call order; JUnit 4 makes a new instance per test, so this
	 * starts empty each time.
	 */
	List<String> requested = new ArrayList<String>();
	boolean refuse;
	AomClient midlet;
	DisplayAccess display;

	EmulatorContext context = new EmulatorContext() {
		DisplayComponent displayComponent = new NoUiDisplayComponent();
		InputMethod inputMethod = new J2SEInputMethod();
		DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() {
			return displayComponent;
		}

		public InputMethod getDeviceInputMethod() {
			return inputMethod;
		}

		public DeviceDisplay getDeviceDisplay() {
			return deviceDisplay;
		}

		public FontManager getDeviceFontManager() {
			return fontManager;
		}

		public InputStream getResourceAsStream(String name) {
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}

		// Returning false tells the MIDlet it need not exit for the request to be served.
		public boolean platformRequest(String url) {
			if (refuse) {
				throw new IllegalStateException("refused");
			}
			requested.add(url);
			return false;
		}
	};

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a condition
	 * that never holds fails the test.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	@Before
	public void start() throws Exception {
		Common emulator = new Common(context);
		// In-memory record store, properties taken from the jad, system class loader, then the
		// MIDlet class to start.
		emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--propertiesjad",
				"AomClient.jad", "--appclassloader", "system", AomClient.class.getName())),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		midlet = (AomClient) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Every test starts only after the MIDlet's canvas is on screen.
		await(() -> display.getCurrent() == midlet.canvas);
	}

	@Test
	public void startShowsCanvasWithSnapshot() throws Exception {
		// getField finds public fields only, so snapshot must be public on the canvas class.
		assertNotNull(midlet.canvas.getClass().getField("snapshot").get(midlet.canvas));
	}

	@Test
	public void goRequestsDownloadUrlAndEnds() {
		display.commandAction(midlet.goCommand, midlet.canvas);
		assertEquals(Arrays.asList(DOWNLOAD_URL), requested);
		assertTrue(ended());
	}

	@Test
	public void refusedGoShowsAlertAndKeepsRunning() throws Exception {
		refuse = true;
		display.commandAction(midlet.goCommand, midlet.canvas);
		await(() -> display.getCurrent() instanceof Alert);
		assertEquals("Please try again", display.getCurrent().getTitle());
		assertFalse(ended());
	}

	@Test
	public void fireKeyDoesWhatGoDoes() throws Exception {
		// getKeyCode maps the FIRE game action to this device's key code, which is then delivered
		// as a press.
		display.keyPressed(midlet.canvas.getKeyCode(Canvas.FIRE));
		await(this::ended);
		assertEquals(Arrays.asList(DOWNLOAD_URL), requested);
	}

	@Test
	public void exitEndsWithoutRequest() {
		display.commandAction(midlet.exitCommand, midlet.canvas);
		assertTrue(ended());
		assertTrue(requested.isEmpty());
	}
}
