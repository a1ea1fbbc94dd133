package serpro.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FileUtils
{
	/*
	============================================
	 Métodos Estáticos
	============================================
	 */
	///////////////////////////////////////////////////////////////////////////// 
	public static void extraiArquivoDeResource(String nomeArqNoRessource, File arquivoExtraido) throws IOException
	{
		// Copies a classpath resource, found by the system class loader under a name without a
		// leading slash, into arquivoExtraido and overwrites it.
		int lido;

		try (FileOutputStream out = new FileOutputStream(arquivoExtraido);
			BufferedInputStream in = new BufferedInputStream(ClassLoader.getSystemClassLoader().getResourceAsStream(nomeArqNoRessource)))
		{
			byte buf[] = new byte[65535];
			do
			{
				lido = in.read(buf);
				if (lido > 0)
					out.write(buf, 0, lido);
			} while (lido > 0);

			out.flush();
		}
	}

	///////////////////////////////////////////////////////////////////////////// 
	public static String extraiStringDeResource(String nomeArqNoRessource, String nomeCodificacao) throws IOException
	{
		// Reads the whole resource as text in the named charset. An unknown charset name throws
		// UnsupportedEncodingException.
		int lido;

		int tamBuff = 16530;
		StringBuffer result = new StringBuffer(tamBuff);

		BufferedInputStream in = new BufferedInputStream(ClassLoader.getSystemClassLoader().getResourceAsStream(nomeArqNoRessource));

		try
		{
			InputStreamReader reader = new InputStreamReader(in, nomeCodificacao);
			char buff[] = new char[tamBuff];
			while ((lido = reader.read(buff)) > 0)
				result.append(buff, 0, lido);
		}
		finally
		{
			in.close();
		}

		return result.toString();
	}

	/**
	 * Extrai as linhas na parte inicial e final de um arquivo.
	 * Obs:
	 * 		Esse método evita ter que ler o arquivo inteiro e linha-a-linha apenas para pegar a primeria e a última.
	 * 		Isso é bom para arquivos muito grandes (gigas).
	 * 		No final, esse método lê apenas o seguinte:
	 * 		(i) a primeira linha
	 * 		(ii) Uma parte tão grande quanto o primeiro parâmetro do arquivo.
	 * @param f
	 * @param qtdBytesLeituraUltLinha a quantidade de bytes do fim do arquivo que serão lidos para achar a última linha.
	 * 			O valor correto depende do tipo de arquivo lido (ex: quantidade máxima caracteres de uma linha)
	 * 			Outros valores são aceitáveis, mas se o valor acertar a leitura será menos custosa
	 * @param desconsideraLinhaEmBranco
	 * @return
	 * @throws IOException 
	 */
	public static String[] extraiLinhasExtremasDeArquivo(File f, int qtdBytesLeituraUltLinha, boolean desconsideraLinhaEmBranco) throws IOException
	{
		// Slot 0 holds the first line and slot 1 the last line. Either slot stays null when no
		// line is found.
		String[] result = new String[2];

		RandomAccessFile rf = new RandomAccessFile(f, "r"); //manipulador para leitura não-seqüencial (ou seja, usando 'seek'- ler úinico ponto)

		int lido;
		try
		{
			//primeira linha
			rf.seek(0); //vá para o início do arquivo, 'seek' é o equivalente ao 'fseek' do c

			do 
			{
				// readLine returns null at end of file, which stops the loop. So a file of only
				// blank lines leaves slot 0 null when blank lines are skipped.
				result[0] = rf.readLine(); //o método 'readLine' lê até o primeiro caracter 0xa
			} while (desconsideraLinhaEmBranco && result[0] != null && result[0].trim().equals(""));

			//ultima linha
			long byteIniBuff = Math.max(f.length() - qtdBytesLeituraUltLinha, 0);
			rf.seek(byteIniBuff); //vá para o final do arquivo (menos o tanto que quereremos ler no final do arquivo, 'seek' é o equivalente ao 'fseek' do c

			// The cast is bounded because the size is min(file length, qtdBytesLeituraUltLinha).
			// Example: with a 1000-byte file and 200 requested, bytes 800 to 999 are read.
			byte buff[] = new byte[(int) (f.length() - byteIniBuff)]; //Find out if the file length could be greater than Integer.MAX_VALUE
			lido = rf.read(buff);
			// Checked only when assertions are enabled.
			assert lido == buff.length;

			int fimLinha = buff.length - 1; //primeira última_linha - é esse o byte onde realmente termina a linha

			// Scans backwards for CR LF pairs only. Bytes before the first pair found are never
			// used, since the window may start mid-line. A trailing CR LF gives an empty last line
			// unless blank lines are skipped.
			for (int i = buff.length - 1; i > 0; i--) //Find out if the buffer length could be greater than Integer.MAX_VALUE
			{
				if (buff[i - 1] == 0xd && buff[i] == 0xa)
				{
					// The constructor with hibyte 0 maps each byte to one char, so the line covers
					// bytes i+1 to fimLinha.
					String s = new String(buff, 0, i + 1, fimLinha - i); //linha sendo gerada
					fimLinha = i - 2;

					if (desconsideraLinhaEmBranco && s.trim().equals(""))
						continue; //vá para próxima_última_linha

					result[1] = s;
					break;
				}
			}

			// A missing last line can mean a single-line file only when the window covered the
			// whole file.
			if (result[1] == null && byteIniBuff == 0)
			{
				result[1] = result[0]; //ambas iguais, apenas uma linha
			}
		}
		finally
		{
			rf.close();
		}

		return result;
	}

	/**
	 * Extrai as linhas à partir de um ponto do arquivo e linhas para frente e para tráz.
	 * Obs:
	 * 		Esse método evita ter que ler o arquivo inteiro e linha-a-linha.
	 * 		Isso é bom para arquivos muito grandes (gigas).
	 * @param f
	 * @param byteInicialLinha é o ponto onde efetivamente irá começar (inclussive) a extração.
	 * 			Este método não garante que o principio da primeira linha realmente comece ai - Ele vai ler para trás desse ponto até achar o início de uma linha ou do arquivo.
	 * @param qtdLinhasParaTras linhas anteriores que quer pegar.
	 * 			Esse método vai realmente buscar o início dessas linhas e todas que compõe as linhas.
	 * 			Ou seja, o método vai realmente lê-las (depende um pouco da não muito má-sorte).
	 * @param qtdLinhasParaFrente linhas posteriores que quer pegar.
	 * @return
	 * @throws IOException 
	 */
	public static String[] extraiParteArquivoTexto(File f, long byteInicialLinha,
			int qtdLinhasParaTras,
			int qtdLinhasParaFrente) throws IOException
	{
		// Slots below qtdLinhasParaTras get the preceding lines, the next slot gets the line at
		// byteInicialLinha, and the rest get the following lines. Slots past end of file or beyond
		// the look-back window stay null.
		String[] result = new String[qtdLinhasParaTras + qtdLinhasParaFrente + 1];

		RandomAccessFile rf = new RandomAccessFile(f, "r"); //manipulador para leitura não-seqüencial (ou seja, usando 'seek'- ler úinico ponto)

		try
		{
			//Inicialmente vou assumir que qtdLinhasParaTras linhas, de fato, começa na posição passada
			for (int i = 0; i < qtdLinhasParaTras; i++)
				result[i] = null;

			//qtdLinhasParaTras linhas
			int tamBuf = 5000;

			// Look-back is limited to 5000 bytes, or to whatever lies before byteInicialLinha near
			// the start of the file, always leaving out the CR LF that ends the previous line.
			if (byteInicialLinha - tamBuf <= 0)
				tamBuf = (int) byteInicialLinha - 1;

			//get-back tamBuf
			byte buf[] = new byte[Math.max(tamBuf, 0)];
			rf.seek(Math.max(byteInicialLinha - tamBuf - 1, 0)); //vá para uma posição anterior (ou zero). 'seek' é o equivalente ao 'fseek' do c
			// From here on, tamBuf is the number of bytes actually read.
			tamBuf = rf.read(buf);

			int fimLinha = tamBuf - 1; //primeiro último byte de uma linha 

			//varre para trás
			//São os qtdLinhasParaTras que serão varridos aoi contrário. Logo, são eles que serão o index de varredura (idxLin)
			for (int idxLin = qtdLinhasParaTras - 1; idxLin >= 0; idxLin--)
			{
				// As in the last-line scan, only CR LF pairs end a line when reading backwards.
				for (int i = fimLinha; i > 1; i--)
				{
					if (buf[i - 2] == 0xd && buf[i - 1] == 0xa)
					{
						String s = new String(buf, 0, i, fimLinha - i);
						fimLinha = i - 2;
						result[idxLin] = s;

						break;
					}
				}

				//ainda não leu linha particial
				if (fimLinha > 0 && result[idxLin] == null)
				{
					result[idxLin] = new String(buf, 0, 0, fimLinha);
					fimLinha = 0;
				}
			}

			//agora, a linha e as restantes à 'frente'
			int idx = qtdLinhasParaTras;

			rf.seek(byteInicialLinha);
			// Reading forward uses readLine, which also accepts a lone LF or CR as a line end.
			result[idx++] = rf.readLine();

			for (; idx < qtdLinhasParaTras + qtdLinhasParaFrente + 1; idx++)
			{
				result[idx] = rf.readLine();
			}
		}
		finally
		{
			rf.close();
		}

		return result;
	}

	/**
	 * Faz uma cópia do arquivo, de uma parte dele:
	 * 		byteInicial é o ponto início (inclussive) do arquivo será copiado
	 *      byteFinal é o ponto final (inclussive) do arquivo será copiado
	 * @throws IOException
	 */
	public static void extraiParteArquivo(File origem, File destino, long byteInicial, long byteFinal) throws IOException
	{
		// Both bounds are inclusive, so bytes 10 to 19 copy 10 bytes. destino is overwritten.
		try (FileChannel fcOut = new FileOutputStream(destino).getChannel();
			FileChannel fcIn = new FileInputStream(origem).getChannel())
		{
			//talvez mude para 'map'; transferTo may move fewer bytes than asked, so it repeats up
			// to byteFinal or to the end of origem
			for (long pos = byteInicial; pos <= byteFinal && pos < fcIn.size(); )
				pos += fcIn.transferTo(pos, byteFinal - pos + 1, fcOut);
		}
	}

	/**
	 * Extrai uma parte de um arquivo para um arquivo temporário - Coloca para deletar arquivo temporário na saída do programa.
	 *      byteInicial é o ponto início (inclussive) do arquivo será copiado
	 *      byteFinal é o ponto final (inclussive) do arquivo será copiado
	 * @param origem
	 * @param byteInicial
	 * @param byteFinal
	 * @return
	 */
	public static BufferedInputStream extraiParteArquivo(File origem, long byteInicial, long byteFinal) throws IOException
	{
		// The caller must close the returned stream. The temporary copy is removed only when the
		// JVM exits.
		File destino = File.createTempFile("extraiParteArq", null);
		destino.deleteOnExit(); //Makes a best effort to delete this abstract pathname when the virtual machine terminates.

		extraiParteArquivo(origem, destino, byteInicial, byteFinal);

		return new BufferedInputStream(new FileInputStream(destino));
	}

	/**
	 * Junta vários arquivos em um, criando o arquivo se preciso (sobrescrevendo se existir).
	 * @param origens
	 * @param destino
	 * @throws IOException 
	 */
	public static void juntaArquivos(File[] origens, File destino) throws IOException
	{
		juntaArquivos(origens, destino, false);
	}

	/**
	 * Junta vários arquivos em um, criando o arquivo se preciso.
	 * @param origens
	 * @param destino
	 * @param appendDestino
	 * @throws IOException 
	 */
	public static void juntaArquivos(File[] origens, File destino, boolean appendDestino) throws IOException
	{
		// Sources are appended in array order. Without append, destino starts empty.
		if (!appendDestino && destino.exists())
			destino.delete();

		FileOutputStream fos = new FileOutputStream(destino, appendDestino);
		FileChannel fcOut = fos.getChannel();

		try
		{
			for (File f : origens)
			{
				try (FileChannel fcOrigem = new FileInputStream(f).getChannel())
				{
					// transferTo may move fewer bytes than asked, so it repeats to the end of f
					for (long pos = 0; pos < fcOrigem.size(); )
						pos += fcOrigem.transferTo(pos, fcOrigem.size() - pos, fcOut); //talvez mude para 'map'
				}
			}
		}
		finally
		{
			fcOut.close();
			fos.close();
		}
	}
}
