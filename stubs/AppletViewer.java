// A stand-in for a browser's applet host, which no registry serves for this Java: it does what an
// <applet> tag and its browser do for DifGaAs and no more.
// Arguments: the applet's class name, width, height and name=value parameters (default DifGaAs 600 300).
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletViewer implements AppletStub, AppletContext {

	final Map<String, String> params = new HashMap<>();
	final Frame frame = new Frame();
	final Label status = new Label();
	final Applet applet;

	public static void main(String[] args) throws Exception {
		new AppletViewer(args.length > 0 ? args : new String[] { "DifGaAs", "600", "300" });
	}

	AppletViewer(String[] args) throws Exception {
		for (int i = 3; i < args.length; i++) {
			String[] p = args[i].split("=", 2);
			params.put(p[0], p[1]);
		}
		applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(args[1]), Integer.parseInt(args[2])));
		frame.setTitle(args[0]);
		frame.add(applet, BorderLayout.CENTER);
		frame.add(status, BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// pack makes the applet displayable at its size; it stays hidden while init runs, so that
		// no paint comes before init is done
		frame.pack();
		applet.setVisible(false);
		applet.init();
		applet.setVisible(true);
		frame.setVisible(true);
		applet.start();
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public void showStatus(String s) {
		status.setText(s);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
