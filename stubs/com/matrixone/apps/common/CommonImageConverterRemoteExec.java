// Stand-in for the PLM platform's image converter: scales the image down with javax.imageio
// and checks the copies in to the same object, under the same file name, one per image format.
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;

public class CommonImageConverterRemoteExec {
  // format -> longest side in pixels
  private static final Map<String, Integer> SIZES = Map.of(
          "mxThumbnail Image", 48, "mxSmall Image", 96, "mxMedium Image", 320, "mxLarge Image", 1024);

  /**
   * @param objects   entries of Oid, File and Format: the image to convert
   * @param options   not used by the stand-in
   * @param extension the extension of the file, such as .png, which names the written format
   */
  public void convertImageAndCheckinSameObject(Context context, String mcsUrl, List<Map<String, String>> objects,
          Map<String, String> options, String extension) throws Exception {
    Path dir = Files.createTempDirectory("converted");
    for (Map<String, String> object : objects) {
      String fileName = object.get("File");
      BufferedImage image;
      try (InputStream in = new BusinessObjectProxy(object.get("Oid"), object.get("Format"), fileName, false, false)
              .open(context)) {
        image = ImageIO.read(in);
      }
      for (Map.Entry<String, Integer> size : SIZES.entrySet()) {
        double scale = Math.min(1, (double) size.getValue() / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) (image.getWidth() * scale));
        int height = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ImageIO.write(scaled, extension.substring(1), dir.resolve(fileName).toFile());
        new DomainObject(object.get("Oid")).checkinFile(context, true, true, "", size.getKey(), fileName, dir.toString());
      }
      Files.delete(dir.resolve(fileName));
    }
    Files.delete(dir);
  }
}
