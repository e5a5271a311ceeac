// Backend stand-in: draws the pictures the data files name (media/<name>.png: places, ads, news,
// prohibited-item icons) — a coloured card with the name on it.
package backendstub;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Media {
    private Media() {
    }

    static byte[] render(String fileName) {
        System.setProperty("java.awt.headless", "true");
        String label = fileName.replaceFirst("\\.png$", "").replace('_', ' ').replace('-', ' ');
        BufferedImage img = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (label.hashCode() & 0xffff) / 65535f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.55f));
        g.fillRect(0, 200, img.getWidth(), 70);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
            g.drawString(label, 20, 246);
        } catch (RuntimeException | Error e) {
            // no fonts on this machine: the card stays without its label
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
