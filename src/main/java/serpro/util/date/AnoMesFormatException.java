package serpro.util.date;

/**
 * Exceção a ser lançada quando se quer descrever que o erro ocorrido foi de
 * formato de AnoMes incorreto.
 */
public class AnoMesFormatException
    extends IllegalArgumentException  {

  /**
   * Unchecked, as a subclass of IllegalArgumentException, so callers need not declare it.
   */
  public AnoMesFormatException() {
  }

  public AnoMesFormatException(String s) {
    super(s);
  }
}
