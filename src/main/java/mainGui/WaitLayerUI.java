/*
 * Paints over a JLayer's panel: while running, a half-transparent grey wash and twelve spokes
 * around the centre. start creates a Swing timer, and each firing advances the angle by 30 degrees
 * and fires a property change. applyPropertyChange turns that change into a repaint of the layer.
 * stop clears running and fires one last change so the overlay is erased.
 */
package mainGui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

/**
 * Greys the window and turns a spinner over it between start and stop.
 */
public class WaitLayerUI extends LayerUI<JPanel> implements ActionListener {

	private boolean running = false;
	private int angle = 0;
	private Timer timer;

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (!running)
			return;
		int w = c.getWidth();
		int h = c.getHeight();
		// Paints on a copy of the Graphics so the composite, translation and rotation don't carry
		// into later painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2.setColor(Color.GRAY);
		g2.fillRect(0, 0, w, h);
		g2.setComposite(AlphaComposite.SrcOver);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.translate(w / 2, h / 2);
		g2.rotate(Math.toRadians(angle));
		for (int i = 0; i < 12; i++) {
			// Alpha rises from 40 through 58 up to 238 at i = 11, so the spokes fade around the
			// circle and the turning reads as motion.
			g2.setColor(new Color(255, 255, 255, 40 + i * 18));
			g2.drawLine(12, 0, 24, 0);
			g2.rotate(Math.PI / 6);
		}
		g2.dispose();
	}

	public void start() {
		// Without this guard a second start would create a second timer and double the spin rate.
		if (running)
			return;
		running = true;
		// Integer division gives an 83 ms delay, about 12 frames a second.
		timer = new Timer(1000 / 12, this);
		timer.start();
	}

	public void stop() {
		running = false;
		if (timer != null)
			timer.stop();
		firePropertyChange("tick", 0, 1);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		angle = (angle + 30) % 360;
		firePropertyChange("tick", 0, 1);
	}

	@Override
	public void applyPropertyChange(PropertyChangeEvent pce, JLayer<? extends JPanel> l) {
		if ("tick".equals(pce.getPropertyName()))
			l.repaint();
	}
}
