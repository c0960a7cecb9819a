package app.quote.inspirationtomorrow.utility;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on the first call after install and kept in the file INSTALLATION, so the
 * server can tell one install from another.
 */
public class Installation {

  private static final String INSTALLATION = "INSTALLATION";

  public static synchronized String id(Context context) {
    File installation = new File(context.getFilesDir(), INSTALLATION);
    try {
      if (!installation.exists()) {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        out.close();
      }
      RandomAccessFile in = new RandomAccessFile(installation, "r");
      byte[] bytes = new byte[(int) in.length()];
      in.readFully(bytes);
      in.close();
      return new String(bytes, "UTF-8");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
