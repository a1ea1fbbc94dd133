package serpro.processadortexto.utilarquivo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * A map from Integer to Integer, stored and read back whole with Java serialization. The file must
 * therefore hold an IndexadorLinhas and nothing else.
 */
public class IndexadorLinhas extends HashMap<Integer, Integer>
{
  private static final long serialVersionUID = 1L;

  public IndexadorLinhas(int nroSupostoLinhas)
  {
    super(nroSupostoLinhas);
  }

  public void saveToFile(File f) throws IOException
  {
    if (f.exists())
      f.delete();
    try (FileOutputStream fos = new FileOutputStream(f);
         ObjectOutputStream oos = new ObjectOutputStream(fos))
    {
      oos.writeObject(this);
    }
  }

  public static IndexadorLinhas loadFromFile(File f)
      throws IOException, ClassNotFoundException
  {
    FileInputStream fis = new FileInputStream(f);
    try
    {
      ObjectInputStream ois = new ObjectInputStream(fis);
      // If the file holds another type, the cast throws ClassCastException. The finally block
      // closes the file on success and on failure alike, also when the header cannot be read.
      return (IndexadorLinhas)ois.readObject();
    } finally {
      fis.close();
    }
  }
}
