package serpro.processadortexto.utilarquivo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class UtilitariosArquivoExt {
	/**
	 * 
	  * Retorna a extensão do arquivo recebido como parâmetro, excluitodo o '.' inicial (Ex.:pdf)
	 */
	public final static String getExtensaoSemPonto(File f) { return getExtensaoSemPonto(f.getName()); }
	/**
	 * 
	 * Retorna a extensão do arquivo recebido como parâmetro, excluitodo o '.' inicial (Ex.:pdf)
	 */
	public final static String getExtensaoSemPonto(String filename) {
		int whereDot = filename.lastIndexOf('.');
		// Returns null when there is no dot, when the dot is the first character (as in
		// ".profile"), or when it is the last one. "a.b" gives "b".
		return ((0 < whereDot) && (whereDot <= filename.length() - 2) ) ?  filename.substring(whereDot + 1) :  null;
	}
	
	/**
	 * 
	 * Devolve um novo File a partir de um já existente substituindo a
	 * extensão deste arquivo pela nova.
	 *  
	 */
	public final static File trocaExtensao(File f, String novaExt) {
		// A leading dot is dropped, so "txt" and ".txt" give the same name. A null or blank
		// novaExt just removes the extension.
		if (novaExt != null && novaExt.startsWith(".")) {
			novaExt = novaExt.substring(1);
		}
		novaExt = (novaExt == null || novaExt.trim().equals("")) ? "" : "." + novaExt;
		return new File(extraiNomeAquivoSemExtensao(f.getAbsolutePath()) + novaExt);
	}

	/**
	 * 
	 * Retorna o nome dp arquivo removendo a extensão.
	 */
	public static String extraiNomeAquivoSemExtensao(String nomeArquivo) {
		int idxFim = nomeArquivo.lastIndexOf(".");
		if (idxFim >= 0) {
			// A dot before the last separator belongs to a directory, so nothing is removed:
			// "/d.v1/arq" stays as is.
			if (nomeArquivo.lastIndexOf(File.separator) > idxFim) {
				idxFim = nomeArquivo.length();
			}
		}
		return nomeArquivo.substring(0, ((idxFim >= 0)  ? idxFim : nomeArquivo.length()) );
	}

	/**

	 * Retorna a extensao de um arquivo
	 *  
	 */
	public static String extraiExtensaoAquivo(String nomeArquivo) {
		// The result keeps the dot. A name without a dot makes substring(-1) throw.
		return nomeArquivo.substring(nomeArquivo.lastIndexOf(".", nomeArquivo.length()));
	}

	/**
	 * 
	 * Le um arquivo texto e devolve o seu conteúdo em uma string 
	 * Parametros: nomeArquivo = nome fisico do nome a ser lido
	 * converterNovaLinha => indica se o arquivo deve ser lido convertendo a
	 * sequencia 0x0D0x0A para 0x0A (Unix)
	 */
	public static String leArquivoTexto(String nomeArquivo, boolean converterNovaLinha) throws IOException {

		File f = new File(nomeArquivo);
		FileChannel fc = (new FileInputStream(f)).getChannel();
		try {
			fc.position(0);
			// ByteBuffer sizes are int, so larger files are refused.
			if (f.length() > Integer.MAX_VALUE) {
				throw new RuntimeException(
						"Arquivo muito grande para ser lido por este método: String leArquivoTexto(String nomeArquivo)");
			}
			ByteBuffer buf = ByteBuffer.allocate((int) f.length());
			fc.read(buf);
			buf.position(0);
			// Each byte becomes one char without charset decoding.
			String result = new String(buf.array(), 0);
			if (converterNovaLinha) {
				result = result.replaceAll("\r\n", "\n");
			}
			return result;
		} finally {
			fc.close();
		}
	}

	/***
	 * Grava um arquivo texto
	 * 
	 */
	public static void gravaArquivoTexto(String nomeArquivo, String texto, boolean converterNovaLinha)
			throws IOException {
		if (converterNovaLinha) {
			// Every LF gets a CR, so the input is expected to have bare LF line ends.
			texto = texto.replaceAll("\n", "\r\n");
		}
		File f = new File(nomeArquivo);
		FileChannel fc = (new FileOutputStream(f)).getChannel();
		try {
			fc.position(0);
			if (texto.length() > Integer.MAX_VALUE) {
				throw new RuntimeException(
						"String muito grande para ser gravada por este método: void gravaArquivoTexto(String nomeArquivo, String texto)");
			}
			// Encodes with the platform default charset.
			byte[] bytes = texto.getBytes();
			ByteBuffer buf = ByteBuffer.allocate(bytes.length);
			buf.put(bytes);
			buf.position(0);
			fc.write(buf);
		} finally {
			fc.close();
		}
	}

	/**
	 * Dado um filename, retorna o path
	 */
	public static String extraiPath(String nomeArquivo) {
		if (nomeArquivo.startsWith("file:")) {
			nomeArquivo = nomeArquivo.substring(5);
		}
		// '!' separates a jar file from its entry in a jar URL, and only the jar path is kept.
		// "file:/app/lib.jar!/x" yields "/app/".
		int posjar = nomeArquivo.indexOf('!');
		if (posjar != -1) {
			nomeArquivo = nomeArquivo.substring(0, posjar);
		}
		return nomeArquivo.substring(0, nomeArquivo.lastIndexOf(new File(nomeArquivo).getName()));
	}
}
