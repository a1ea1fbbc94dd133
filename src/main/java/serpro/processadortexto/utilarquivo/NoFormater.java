/*
 * Turns each log record into a blank line followed by its message and any thrown exception's stack
 * trace, adding a dated banner before the first record after construction or reset().
 */
package serpro.processadortexto.utilarquivo;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import serpro.util.UtilitariosStrings;

/**
 * Essa classe formata os dados do log; no primeiro registro (ou após reset()) inclui um cabeçalho com a data de início do log.
 */
public class NoFormater extends Formatter
{
  /**
   * True until a record is formatted, so only one record per reset gets the banner.
   */
  protected boolean first = true;

  /**
   * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
   */
  @Override
  public String format(LogRecord record)
  {
    String result = first?
                        "\r\n\r\n*****************************************************\r\n" +
                        "==> Log começou em: " + new Date() + "\r\n" +
                        "*****************************************************\r\n"
                        :
                        ""
                        ;
    first = false;

    // Message and stack trace are joined before acertaNovaLinhaParaWindows, so both pass through
    // it; a null throwable adds nothing.
    result = result + "\r\n" +
                      UtilitariosStrings.acertaNovaLinhaParaWindows(record.getMessage() + 
                                                 (record.getThrown() == null?
                                                      ""
                                                      :
                                                      UtilitariosStrings.getStackTraceForException(record.getThrown())));
    return result;
  }

  public void reset()
  {
    // The line processors call this before logging a new file name, so that file's first record
    // gets a new banner.
    first = true;
  }
}
