/*
 * Shows a bundled snapshot image full-screen, or a fallback message, with Go and Exit commands.
 * Go, or the fire key, hands the descriptor's download_url property to the platform and then ends
 * the MIDlet; if that throws, an alert shows until dismissed.
 */
package com.pelvitec.j2me.client.midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AomClient extends MIDlet implements CommandListener {

	public Display display = Display.getDisplay(this);
	public Command goCommand, exitCommand;
	public Canvas canvas = new Canvas() {
		public Image snapshot = null;
		{
			// Any load failure leaves snapshot null, which makes paint draw the fallback text
			// instead.
			try {
				snapshot = Image.createImage("/snapshot.png");
			} catch (Exception e) {
			}
		}

		public void paint(Graphics g) {
			if (snapshot != null) {
				g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("Sorry!", getWidth() / 2, getHeight() / 2,
						Graphics.HCENTER | Graphics.TOP);
			}
		}

		public void keyPressed(int keyCode) {
			if (getGameAction(keyCode) == Canvas.FIRE) {
				// Routes the fire key through the same handler as the Go command, so both act the
				// same.
				commandAction(goCommand, this);
			} else {
				super.keyPressed(keyCode);
			}
		}
	};

	public AomClient() {
		exitCommand = new Command("Exit", Command.EXIT, 5);
		goCommand = new Command("Go", Command.OK, 1);
		canvas.addCommand(goCommand);
		canvas.addCommand(exitCommand);
		canvas.setCommandListener(this);
	}

	public void startApp() throws MIDletStateChangeException {
		display.setCurrent(canvas);
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void commandAction(Command cmd, Displayable d) {
		if (cmd == exitCommand) {
			// destroyApp calls notifyDestroyed, which ends the MIDlet whichever flag is passed.
			destroyApp(false);
		} else if (cmd == goCommand) {
			try {
				// hand the download_url property from the application
				// descriptor to the platform, which opens it
				platformRequest(getAppProperty("download_url"));
				destroyApp(true);
			} catch (Exception ex) {
				Alert alert = new Alert("Please try again",
						"Unable to process request at this time. Please try again later.",
						null, AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				// Once the alert is dismissed, the display returns to the canvas so the user can
				// press Go again.
				display.setCurrent(alert, canvas);
			}
		}

		// Runs after every command, including Exit and unmatched ones.
		canvas.repaint();
	}
}
