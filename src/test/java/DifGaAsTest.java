/*
 * Checks the applet as it runs inside AppletViewer. The checks read the applet's fields and the
 * pixels it paints into the off-screen image shot. Each test calls start, optionally with
 * name=value parameters, then moves the cluster with drag or renders it with paint, and reads the
 * results through rgb, green and at. close disposes the frame after every test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Hosts the real applet at 600 x 300 through the stand-in host, as the program does, and checks
 * its jobs. Needs a display (Xvfb).
 */
class DifGaAsTest {

	AppletViewer host;
	DifGaAs a;
	BufferedImage shot = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);

	void start(String... params) throws Exception {
		// The extra parameters follow the class name, width and height, because AppletViewer reads
		// parameters only from the fourth argument on.
		host = new AppletViewer(Stream.concat(Stream.of("DifGaAs", "600", "300"), Stream.of(params)).toArray(String[]::new));
		a = (DifGaAs) host.applet;
	}

	@AfterEach
	void close() {
		host.frame.dispose();
	}

	void paint() throws Exception {
		// invokeAndWait runs paint on the event thread and returns only once it is done, so shot
		// is complete before any pixel is read.
		EventQueue.invokeAndWait(() -> a.paint(shot.getGraphics()));
	}

	void drag(int dx, int dy) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// A press at (100, 100) followed by one drag by (dx, dy); as the next test checks, dx
			// turns fiY and dy turns fiX, each in steps of dfi.
			a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
			a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 100 + dx, 100 + dy, 1, false, MouseEvent.BUTTON1));
		});
	}

	int rgb(int x, int y) {
		// The mask drops the alpha byte, so results compare as plain 0xRRGGBB values.
		return shot.getRGB(x, y) & 0xffffff;
	}

	boolean green(int x, int y) {
		int c = rgb(x, y);
		// Green means the green channel beats red and blue each by more than 40; for 0x20c020, 192
		// exceeds both 32 + 40 and 32 + 40.
		return (c >> 8 & 255) > (c >> 16) + 40 && (c >> 8 & 255) > (c & 255) + 40;
	}

	/**
	 * The vertex must exist: the scan has no bound and would run past the array.
	 */
	int at(int h, int k, int l) {
		for (int i = 0;; i++)
			if (a.vertices[i][0] == h && a.vertices[i][1] == k && a.vertices[i][2] == l)
				return i;
	}

	@Test
	void startBuildsTheClusterWithAndWithoutR() throws Exception {
		start();
		assertEquals(113, a.nvert);
		int flagged = 0;
		for (int i = 0; i < a.nvert; i++) {
			int h = a.vertices[i][0], k = a.vertices[i][1], l = a.vertices[i][2];
			// Every vertex lies within radius sqrt(20) and has h, k and l of one parity.
			assertTrue(h * h + k * k + l * l <= 20 && (h + k) % 2 == 0 && (h + l) % 2 == 0);
			// floorMod keeps negative sums in 0..3; for 0 0 -2 it gives 2 where % would give -2.
			boolean second = h % 2 == 0 && Math.floorMod(h + k + l, 4) == 2;
			assertEquals(second ? 1 : 0, a.vertices[i][3], h + " " + k + " " + l);
			flagged += a.vertices[i][3];
		}
		assertEquals(38, flagged);
		paint();
		assertEquals("x=0   y=0", host.status.getText());
		assertEquals(134, a.ovalR);
		close();
		// The R parameter leaves ovalR at 134 and the cluster size unchanged.
		start("R=5");
		assertEquals(134, a.ovalR);
		assertEquals(113, a.nvert);
	}

	@Test
	void dragTurnsAndSortsTheCluster() throws Exception {
		start();
		drag(300, 150);
		assertEquals(a.dfi * 300, a.fiY, 1e-12);
		assertEquals(a.dfi * 150, a.fiX, 1e-12);
		assertEquals(2 * a.scaleX * Math.cos(a.fiY), a.ax[at(2, 0, 0)], 1e-4);
		for (int i = 0; i < a.nvert; i++) {
			int[] v = a.vertices[i];
			// az is rescaled by scaleX / scaleZ, so a turn must preserve each vertex's length
			// times scaleX, within 0.05.
			double z = a.az[i] * a.scaleX / a.scaleZ;
			assertEquals(a.scaleX * a.scaleX * (v[0] * v[0] + v[1] * v[1] + v[2] * v[2]), a.ax[i] * a.ax[i] + a.ay[i] * a.ay[i] + z * z, 0.05);
			// zs must list the vertices in order of rising az.
			if (i > 0)
				assertTrue(a.az[a.zs[i - 1]] <= a.az[a.zs[i]]);
		}
		paint();
		assertEquals("x=9   y=18", host.status.getText());
	}

	@Test
	void sectionPanelRepeatsThePlaneWithLabels() throws Exception {
		start();
		paint();
		// 000 on the right panel, full size; 200 is of the second sublattice, half size
		assertTrue(green(450, 150) && green(456, 150));
		assertTrue(green(510, 150));
		assertEquals(0, rgb(516, 150));
		// the nearest ball of the column through 000 is 00-4, from balls[(int) (8 + az)] = balls[2]
		assertEquals(pixels(a.balls[2]).getRGB(8, 8) & 0xffffff, rgb(150, 150));
		// the label of -220 has an overbar over its first digit, that of 220 none
		assertEquals(0xffffff, rgb(384, 190));
		assertEquals(0, rgb(504, 190));
	}

	@Test
	void cubeShowsTheOrientation() throws Exception {
		start();
		paint();
		assertEquals(0xffffff, rgb(525, 85));
		assertEquals(0, rgb(493, 86));
		assertEquals(0, rgb(525, 53));
		drag(300, 150);
		paint();
		assertEquals(0xff0000, rgb(493, 86));
		assertEquals(0x0000ff, rgb(525, 53));
		assertEquals(0xffffff, rgb(534, 90));
	}

	@Test
	void closeStopsTheMouse() throws Exception {
		start();
		// After stop and destroy a drag must leave both angles at zero, so the mouse listeners
		// must be gone.
		a.stop();
		a.destroy();
		drag(300, 150);
		assertEquals(0, a.fiX);
		assertEquals(0, a.fiY);
	}

	@Test
	void ballImagesAndTheirPlaces() throws Exception {
		start();
		BufferedImage full = pixels(a.balls[0]), grey = pixels(a.balls[15]);
		assertEquals(0, full.getRGB(0, 0) >>> 24);
		boolean red = false;
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++) {
				red |= (full.getRGB(x, y) & 0xffffff) == 0xff0000;
				int c = grey.getRGB(x, y);
				// Only opaque pixels are checked; each channel must be within 12 of 192.
				if (c >>> 24 != 0)
					for (int s = 0; s < 24; s += 8)
						assertEquals(192, c >> s & 255, 12);
			}
		assertTrue(red);
		assertEquals(8, a.grBalls[1].getWidth(null));
		assertEquals(8, a.balls1[0].getWidth(null));
		assertEquals(16, a.grBalls[0].getWidth(null));
		// 420, of the second sublattice, lies in the plane: a small green ball moved by R / 2 to
		// centre it on (270, 210)
		paint();
		assertTrue(green(270, 210));
	}

	static BufferedImage pixels(Image ball) {
		// An ARGB copy keeps the ball's transparency so that alpha can be tested.
		BufferedImage im = new BufferedImage(ball.getWidth(null), ball.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		im.getGraphics().drawImage(ball, 0, 0, null);
		return im;
	}
}
