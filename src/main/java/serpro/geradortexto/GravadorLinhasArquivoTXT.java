package serpro.geradortexto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Gravador de linhas em arquivos de texto, usando o charset
 * CHARSET_PADRAO_ARQ_TXT.
 */
public class GravadorLinhasArquivoTXT extends OutputStreamWriter {
	/**
	 * Single-byte charset. Characters it cannot represent are written as the encoder's
	 * replacement.
	 */
	public static final String CHARSET_PADRAO_ARQ_TXT = "ISO-8859-1"; 
	/**
	 * @param arquivo a ser aberto para escrita
	 * @throws UnsupportedEncodingException se o charset for incoerente
	 * @throws FileNotFoundException se o arquivo não puder ser aberto
	 */
	public GravadorLinhasArquivoTXT(File arquivo) throws UnsupportedEncodingException, FileNotFoundException {
		// Writes are buffered, so the file is complete only after flush or close.
		super(new BufferedOutputStream(new FileOutputStream(arquivo)), CHARSET_PADRAO_ARQ_TXT);
	}
}
