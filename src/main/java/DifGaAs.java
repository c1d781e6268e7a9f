/*
 * Draws a rotatable cluster of lattice points as shaded balls, with a right-hand panel that shows
 * the points near the depth-zero plane and a small orientation marker. init collects the points,
 * builds the ball images through Setup and calls rotate once. Each mouse drag changes the angles
 * fiX and fiY, calls rotate to re-project every point and re-sort zs, then repaints. paint reads
 * ax, ay, az, zs and the dix..dkz vectors left by rotate and composes everything in buffImage
 * before copying it to the screen.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

public class DifGaAs extends Applet implements MouseListener, MouseMotionListener {

	/**
	 * Each row of vertices holds i, j, k and a sublattice flag; w2 is the left panel's centre x, a
	 * quarter of the width, and mx0/my0 hold the last mouse position.
	 */
	int vertices[][], wApp, hApp, w2, h2, mx0, my0;
	/**
	 * zs is a permutation of vertex indices kept sorted by az ascending; R is the ball radius in
	 * pixels and R2 the image side.
	 */
	int delay = 50, nvert = 150, zs[], R = 8, R2, ovalR, ovalD, xc[], yc[];
	float ax[], ay[], az[];
	double fiX, fiY, dfi, scaleX, scaleZ;
	/**
	 * Scaled images of the three lattice axes, with x and y in pixels and z in shade steps; djx is
	 * never assigned, so it stays zero.
	 */
	double dix, diy, diz, djx, djy, djz, dkx, dky, dkz;
	Image buffImage, balls[], balls1[], grBalls[];
	Graphics buffGraphics;
	private static final int bgGrey = 192;
	private static final int nBalls = 16;
	private static final int nBalls2 = nBalls / 2;
	
	public void init() {
		wApp = getSize().width;
		hApp = getSize().height;
		w2 = wApp / 4;
		h2 = hApp / 2;
		// With wApp=600, dfi is about 0.00105 rad per pixel, so dragging ten widths (6000 px)
		// turns the cluster about once.
		dfi = (6.28 / (10 * wApp));
		scaleX = wApp * 0.05;
		scaleZ = 16.0 / 11;
		String s = getParameter("R");
		if (s != null)
			R = Integer.parseInt(s);
		R2 = 2 * R;
		// Spans 9.5 lattice units, enough to enclose the radius sqrt(20)≈4.47 kept below; with
		// wApp=600, scaleX=30 and ovalD=285.
		ovalD = (int) (4.75 * 2 * scaleX);
		// buffGraphics takes the applet's background now, and clearRect in paint fills with it
		setBackground(Color.black);
		buffImage = createImage(wApp, hApp);
		buffGraphics = buffImage.getGraphics();
		vertices = new int[nvert][4];
		zs = new int[nvert];
		ax = new float[nvert];
		ay = new float[nvert];
		az = new float[nvert];
		for (int i = 0; i < nvert; i++)
			zs[i] = i;
		int j1 = 0;
		// Collect lattice points inside the cluster; the fourth entry marks the second sublattice
		for (int i = -4; i < 5; i++) {
			for (int j = -4; j < 5; j++) {
				for (int k = -4; k < 5; k++) {
					int l = Math.abs(i);
					int i1 = Math.abs(j);
					int j2 = Math.abs(k);
					boolean secondSublattice = false;
					// Even |i|+|j| and even |i|+|k| mean all three coordinates share parity, so
					// (1,1,1) is kept and (1,0,0) dropped.
					if (i * i + j * j + k * k <= 20 && (l + i1) % 2 != 1 && (l + j2) % 2 != 1) {
						if (l == 2 && i1 == 2 && j2 == 2)
							secondSublattice = true;
						if (i == 0 && (i1 + j2) % 4 != 0)
							secondSublattice = true;
						if (j == 0 && (l + j2) % 4 != 0)
							secondSublattice = true;
						if (k == 0 && (l + i1) % 4 != 0)
							secondSublattice = true;
						vertices[j1][0] = i;
						vertices[j1][1] = j;
						vertices[j1][2] = k;
						vertices[j1][3] = secondSublattice ? 1 : 0;
						j1++;
					}
				}

			}

		}

		// vertices has 150 rows, and nvert now becomes the count actually stored, so rotate and
		// paint loop only over filled rows.
		nvert = j1;
		// Order matters: Setup writes a fresh array into balls each time, so grBalls and balls1
		// keep the radius-4 green and red sets, grBalls[0] is then swapped for the large green
		// ball, and the last call leaves balls as the large red set.
		R = 4;
		R2 = R * 2;
		Setup(0, 255, 0);
		grBalls = balls;
		Setup(255, 0, 0);
		balls1 = balls;
		R = 8;
		R2 = R * 2;
		// paint offsets by this R, not the page's, so the circle's offset must use it too
		ovalR = ovalD / 2 - R;
		Setup(0, 255, 0);
		grBalls[0] = balls[0];
		Setup(255, 0, 0);
		rotate();
		addMouseListener(this);
		addMouseMotionListener(this);
		xc = new int[4];
		yc = new int[4];
	}

	public void destroy() {
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		mx0 = e.getX();
		my0 = e.getY();
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		int mx = e.getX();
		int my = e.getY();
		fiY += dfi * (mx - mx0);
		mx0 = mx;
		fiX += dfi * (my - my0);
		my0 = my;
		rotate();
		repaint();
		e.consume();
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void paint(Graphics g) {
		buffGraphics.clearRect(0, 0, wApp, hApp);
		buffGraphics.setColor(Color.white);
		// Places a ball's top-left corner so that a vertex at the origin is centred on (w2, h2).
		int leftShift = w2 - R;
		int topShift = h2 - R;
		int wAx = w2 + (wApp / 2);
		for (int i = nvert - 1; i >= 0; i--) {
			int j = zs[i];
			double az3 = Math.abs(az[j]);
			int x = leftShift + (int) ax[j];
			int y = topShift + (int) ay[j];
			// Second-sublattice images are 8 px wide, and shifting them by R/2 centres them in the
			// 16 px footprint.
			if (vertices[j][3] == 1) {
				x += R / 2;
				y += R / 2;
			}
			// az stays within about ±6.5 (4.47·16/11), so the index is 1 to 14: az=3.2 gives 11, a
			// greyer ball, and az=-0.7 truncates to 7; |az|≤0.5 marks the slice drawn in green.
			if (az3 > .5) {
				if (vertices[j][3] == 1)
					buffGraphics.drawImage(balls1[(int) (nBalls2 + az[j])], x, y, this);
				else
					buffGraphics.drawImage(balls[(int) (nBalls2 + az[j])], x, y, this);
			} else {
				buffGraphics.drawImage(grBalls[vertices[j][3]], x, y, this);
				if (ay[j] > -R) {
					// The mirror ball shrinks away from the plane: az3=0 gives 20, clamped to 16,
					// and az3=0.4 gives 4; second-sublattice balls are halved.
					int k = (int) (40 * (.5 - az3));
					if (k > R2)
						k = R2;
					if (vertices[j][3] == 1)
						k /= 2;
					buffGraphics.drawImage(
							grBalls[0],
							wAx + (int) ax[j] - (k >> 1),
							h2 + (int) ay[j] - (k >> 1),
							k, k, this);
					// Prints the vertex coordinates as three digits above its mirrored ball, each
					// digit 7 px apart with a 5 px bar.
					int isco1 = vertices[j][0];
					int isco2 = vertices[j][1];
					int isco3 = vertices[j][2];
					int y6 = topShift + (int) ay[j] - 12;
					int x6 = wAx - R + (int) ax[j];
					// Negative indices are shown with an overbar
					if (isco1 < 0) {
						isco1 = -isco1;
						buffGraphics.drawLine(x6, y6, x6 + 5, y6);
					}
					if (isco2 < 0) {
						isco2 = -isco2;
						buffGraphics.drawLine(x6 + 7, y6, x6 + 7 + 5, y6);
					}
					if (isco3 < 0) {
						isco3 = -isco3;
						buffGraphics.drawLine(x6 + 7 + 7, y6, x6 + 7 + 7 + 5, y6);
					}
					y6 = topShift + (int) ay[j];
					buffGraphics.drawString(isco1 + "" + isco2 + "" + isco3, x6, y6);
				}
			}
		}

		// The circle is centred on (wAx, h2), the slice panel's centre, because the R terms in
		// leftShift and ovalR cancel.
		buffGraphics.drawOval(leftShift + wApp / 2 - ovalR, topShift - ovalR, ovalD, ovalD);
		int i1;
		int l1;
		// Red face of a cube marker around fixed point (525,85): it is spanned by dj and dk and
		// shifted along di to the side chosen by the sign of diz.
		if (diz > 0) {
			i1 = 85 - (int) diy;
			l1 = 525 - (int) dix;
		} else {
			i1 = 85 + (int) diy;
			l1 = 525 + (int) dix;
		}
		int l = -(int) dky;
		int i1a = -(int) djy;
		int k1 = -(int) dkx;
		yc[0] = i1 + l + i1a;
		yc[1] = i1 + l - i1a;
		yc[2] = i1 - l - i1a;
		yc[3] = i1 - l + i1a;
		xc[0] = xc[1] = l1 + k1;
		xc[2] = xc[3] = l1 - k1;
		buffGraphics.setColor(Color.red);
		buffGraphics.fillPolygon(xc, yc, 4);
		int j1 = 525;
		int i2;
		// Blue face, spanned by di and dk and shifted along dj.
		if (djz > 0)
			i2 = 85 - (int) djy;
		else
			i2 = 85 + (int) djy;
		l = -(int) dky;
		i1a = -(int) diy;
		k1 = -(int) dkx;
		l1 = -(int) dix;
		yc[0] = i2 + l + i1a;
		yc[1] = i2 + l - i1a;
		yc[2] = i2 - l - i1a;
		yc[3] = i2 - l + i1a;
		xc[0] = j1 + k1 + l1;
		xc[1] = j1 + k1 - l1;
		xc[2] = j1 - k1 - l1;
		xc[3] = j1 - k1 + l1;
		buffGraphics.setColor(Color.blue);
		buffGraphics.fillPolygon(xc, yc, 4);
		int j2;
		int i3;
		// White face, spanned by di and dj and shifted along dk.
		if (dkz > 0) {
			j2 = 85 - (int) dky;
			i3 = 525 - (int) dkx;
		} else {
			j2 = 85 + (int) dky;
			i3 = 525 + (int) dkx;
		}
		i1a = -(int) diy;
		i2 = -(int) djy;
		k1 = -(int) dix;
		yc[0] = j2 + i1a + i2;
		yc[1] = j2 + i1a - i2;
		yc[2] = j2 - i1a - i2;
		yc[3] = j2 - i1a + i2;
		xc[0] = xc[1] = i3 + k1;
		xc[2] = xc[3] = i3 - k1;
		buffGraphics.setColor(Color.white);
		buffGraphics.fillPolygon(xc, yc, 4);
		g.drawImage(buffImage, 0, 0, this);
		// 57.29578 is degrees per radian, and the +.5 rounds non-negative angles.
		showStatus("x=" + (int) (57.29578 * fiX + .5) + "   y=" + (int) (57.29578 * fiY + .5));
	}

	/**
	 * Skips the default clear before paint, since the buffer already covers the whole area.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Negated angles build the scaled axis vectors, and each vertex is multiplied through them; ax
	 * has no j term because djx is zero.
	 */
	void rotate() {
		double cosX = Math.cos(-fiX);
		double cosY = Math.cos(-fiY);
		double sinX = Math.sin(-fiX);
		double sinY = Math.sin(-fiY);
		dix = scaleX * cosY;
		diy = -scaleX * sinX * sinY;
		diz = -scaleZ * cosX * sinY;
		djy = scaleX * cosX;
		djz = -scaleZ * sinX;
		dkx = scaleX * sinY;
		dky = scaleX * sinX * cosY;
		dkz = scaleZ * cosX * cosY;
		for (int i = 0; i < nvert; i++) {
			ax[i] = (float) (vertices[i][0] * dix + vertices[i][2] * dkx);
			ay[i] = (float) (vertices[i][0] * diy + vertices[i][1] * djy + vertices[i][2] * dky);
			az[i] = (float) (vertices[i][0] * diz + vertices[i][1] * djz + vertices[i][2] * dkz);
		}

		// Bubble sort the draw order by depth
		int j = nvert - 1;
		// zs keeps its order between calls, so after a small drag few swaps are needed and a pass
		// with none ends the sort early.
		while (--j >= 0) {
			boolean swapped = false;
			for (int k = 0; k <= j; k++) {
				int i2 = zs[k];
				int i1 = zs[k + 1];
				if (az[i2] > az[i1]) {
					zs[k + 1] = i2;
					zs[k] = i1;
					swapped = true;
				}
			}

			if (!swapped)
				break;
		}

	}

	/**
	 * fraction 1 returns col and 0 returns base; blend(0,255,0.5) gives 127.
	 */
	int blend(int col, int base, float fraction) {
		return ((int) (base + (col - base) * fraction));
	}
	


	/**
	 * Each pixel stores its rounded distance from a highlight at (-R/4,-R/4) from the centre, and
	 * i ends as the largest distance, which sets the palette size to i+1.
	 */
	void Setup(int r, int g, int b) {
		byte pixels[] = new byte[R2 * R2];
		int i = 0;
		int j = R / 4;
		int l = j;
		int l1 = R2;
		while (--l1 >= 0) {
			// Half-width of the disc on this row; row 0 gives k=0, so it stays empty.
			int k = (int) (Math.sqrt(R * R - (l1 - R) * (l1 - R)) + 0.5D);
			int i1 = l1 * R2 + R - k;
			for (int k1 = -k; k1 < k; k1++) {
				int j1 = k1 + j;
				int k2 = (l1 - R) + l;
				int j2 = (int) (Math.sqrt(j1 * j1 + k2 * k2) + .5);
				if (j2 > i)
					i = j2;
				// Index 0 is the transparent entry (last IndexColorModel argument), so pixels
				// outside the disc stay 0 and distance 0 is raised to 1.
				pixels[i1++] = (j2 <= 0) ? 1 : (byte) j2;
			}

		}

		balls = new Image[nBalls];
		byte rcol[] = new byte[256];
		byte gcol[] = new byte[256];
		byte bcol[] = new byte[256];
		bcol[0] = (byte) bgGrey;
		gcol[0] = (byte) bgGrey;
		rcol[0] = (byte) bgGrey;
		// Shade s mixes toward grey by (s+1)/16 and is stored in reverse, so balls[0] is full
		// colour and balls[15] nearly grey.
		for (int shade = 0; shade < nBalls; shade++) {
			float grayscale = (float) (shade + 1) / nBalls;
			for (int j3 = i; j3 >= 1; j3--) {
				// Near the highlight the intensity is near 0, giving white, and at the largest
				// distance it is 1, giving the pure colour.
				float intensity = (float) j3 / i;
				rcol[j3] = (byte) blend(blend(r, 255, intensity), bgGrey,
						grayscale);
				gcol[j3] = (byte) blend(blend(g, 255, intensity), bgGrey,
						grayscale);
				bcol[j3] = (byte) blend(blend(b, 255, intensity), bgGrey,
						grayscale);
			}

			IndexColorModel indexColorModel = new IndexColorModel(8, i + 1,
					rcol, gcol, bcol, 0);
			balls[nBalls - shade - 1] = createImage(new MemoryImageSource(R2, R2,
					indexColorModel, pixels, 0, R2));
		}
	}
	
}
