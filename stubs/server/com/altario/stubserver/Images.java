package com.altario.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Pictures of the stand-in server: plain placeholders, and UPC-A barcodes of loyalty card numbers. */
final class Images {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    private static final String[] L = {"0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111", "0111011", "0110111", "0001011"};

    /** A flat picture whose colour follows its path, so different images look different. */
    static byte[] placeholder(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return png(img);
    }

    /**
     * The UPC-A barcode of an 11- or 12-digit number (the check digit is computed for 11 and
     * checked for 12), drawn width x height; null for anything else.
     */
    static byte[] upca(String number, int width, int height) {
        if (!number.matches("[0-9]{11,12}") || width < 95 || height < 1 || width > 4000 || height > 4000) return null;
        int sum = 0;
        for (int i = 0; i < 11; i++) sum += (number.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        int check = (10 - sum % 10) % 10;
        if (number.length() == 12 && number.charAt(11) - '0' != check) return null;
        String digits = number.substring(0, 11) + check;
        StringBuilder bits = new StringBuilder("101");
        for (int i = 0; i < 6; i++) bits.append(L[digits.charAt(i) - '0']);
        bits.append("01010");
        for (int i = 6; i < 12; i++) bits.append(L[digits.charAt(i) - '0'].replace('0', 'x').replace('1', '0').replace('x', '1'));
        bits.append("101");
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        int module = width / bits.length();
        int left = (width - module * bits.length()) / 2;
        for (int i = 0; i < bits.length(); i++) if (bits.charAt(i) == '1') g.fillRect(left + i * module, 0, module, height);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
