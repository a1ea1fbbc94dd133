package serpro.processadortexto.utilarquivo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import serpro.processadortexto.IStringsLookAhead;

/*
	classe caixa preta que lê linhas e retorna o conteúdo de linhas
	lookAhead/ lookBack/curStr e readLine
	a cada chamada de readLine lê uma linha do arquivo (ou do buffer de lookAhead)
	lookAhead e lookBack : só retornam informação se existir uma linha disponível nesta direção
*/
public class StringBufferForFileChannel implements IStringsLookAhead {
	// variáveis para determinar a previsão do EOF
	private static final int MAX_TAM_LINHA = 50000; // tamanho máximo de uma linha do arquivo
	protected FileChannel fc; // Channel de acesso ao arquivo
	int curLine = 0; // quantidade de linhas já retornadas por readLine
	long bytesLidos = 0; // numero de bytes lidos ateh agora, tb usado para calculo a prop do arquivo que já
							// foi varrida para previsão do fim do arquivo
	protected long tamArquivo; // tamanho total do arquivo que tah sendo lido
	protected int internalCurLine = 0;

	protected ByteBuffer buf; // buffer usado para ler trechos do arquivo
	protected byte[] bufarr; // buffer usado para ler trechos do arquivo (cópia de buf)
	protected int bufini = 0; // primeiro byte valido (não lido) no bufarr
	protected int buffim; // último byte valido (ainda não lido) no bufarr
	protected int tamBuffer; // capacidade bruta do buffer (usado para saber se o arquivo acabou

	// contem a última linha retornada por readLine
	protected String ultLinha = null;
	// tamanho maximo do lookAhead/lookBack
	protected int capacidade;
	boolean isEOF = false; // True apos retornar a ultima linha do arquivo
	protected boolean eofLookAhead = false; // True se chegou no final do arquivo durante a leitura do buffer
	protected boolean bofLookBack = true; // True se chegou no inicio do arquivo fazendo lookBack

	// Controle de strings em memória
	protected ArrayList<String> strbufLinesBack = null; // controla o lookBack das strings já lidas
	protected ArrayList<String> strbufLinesForw = null; // controla a devolução das strings do lookAhead

	/*
	 * Retorna o tamanho máximo para lookAhead e lookBack
	 */
	public int getTamMaxLookAheadOrBack() {
		return capacidade;
	}

	/*
	 * Seta o tamanho máximo para lookAhead e lookBack ATENÇÃO: QUANTO MAIOR MAIOR
	 * O USO DE MEMÓRIA!!
	 */
	public void setTamMaxLookAheadOrBack(int tam) {
		if (tam < 0) {
			throw new RuntimeException("tam deve ser maior ou igual a 0");
		}
		capacidade = tam;
		// Cria vetor do tamanho correto de linhas que precisa "lembrar"
		if (strbufLinesBack == null) {
			strbufLinesBack = new ArrayList<String>(tam);
		} else {
			// ensureCapacity only reserves room; lowering tam does not drop lines already kept.
			strbufLinesBack.ensureCapacity(tam);
		}
		if (strbufLinesForw == null) {
			strbufLinesForw = new ArrayList<String>(tam);
		} else {
			strbufLinesForw.ensureCapacity(tam);
		}
	}

	protected IndexadorLinhas indiceLinhas = null;
	public boolean getGerarIndiceLinhas() {
		if (indiceLinhas != null) {
			return true;
		} else {
			return false;
		}
	}
	public void setGerarIndiceLinhas(boolean gerarIndiceLinhas) {
		// Call this after construction, since tamArquivo is set there. The capacity assumes about
		// one line per 100 bytes, and enabling again discards the previous index.
		indiceLinhas = gerarIndiceLinhas ? new IndexadorLinhas((int) (tamArquivo / 100)) : null;
	}
	public void gravaIndiceLinhas(File f) throws Exception {
		if (indiceLinhas == null) {
			throw new Exception("só suportada quando setGerarIndiceLinhas(true)");
		}
		indiceLinhas.saveToFile(f);
	}

	public void gravaIndiceLinhas(File arqOriginal, String novaExtensao) throws Exception {
		if (indiceLinhas == null) {
			throw new Exception("só suportada quando setGerarIndiceLinhas(true)");
		}

		indiceLinhas.saveToFile(UtilitariosArquivoExt.trocaExtensao(arqOriginal, novaExtensao));
	}

	public boolean closeFileOnDestruct = true;

	private FileInputStream fis = null; // usado se o construtor for a partir de um arquivo

	// Cria o objeto a partir do canal e faz primeira leitura
	public StringBufferForFileChannel(FileChannel fc, int tamBuffer, int qtdLinhasBufferizadas) throws IOException {
		inicializa(fc, tamBuffer, qtdLinhasBufferizadas);
	}

	public FileChannel getFileChannel() {
		return fc;
	}

	private void inicializa(FileChannel fc, int tamBuffer, int qtdLinhasBufferizadas) throws IOException {
		this.fc = fc;
		tamArquivo = fc.size();
		this.tamBuffer = tamBuffer;
		buf = ByteBuffer.allocateDirect(this.tamBuffer);
		bufarr = new byte[this.tamBuffer];
		// An empty file reads -1: buffim stays -1, so internalReadLine returns null at once.
		buffim = Math.max(fc.read(buf), 0) - 1;

		// The read advanced the position, so rewind before get copies from the start.
		buf.position(0);
		buf.get(bufarr, 0, buffim + 1);
		setTamMaxLookAheadOrBack(qtdLinhasBufferizadas);
	}

	// Cria o objeto a partir de um nome de arquivo
	public StringBufferForFileChannel(File arqTexto, int tamBuffer, int qtdLinhasBufferizadas)
			throws IOException, FileNotFoundException {
		fis = new FileInputStream(arqTexto);
		try {
			inicializa(fis.getChannel(), tamBuffer, qtdLinhasBufferizadas);
		} catch (IOException e) {
			fis.close();
			throw e;
		}
	}

	@Override
	public void finalize() {
		try {
			// The channel is closed only when closeFileOnDestruct is set, but the stream opened by
			// the File constructor is always closed. Errors are ignored.
			if (closeFileOnDestruct)
				if (fc != null)
					fc.close();
			if (fis != null) {
				fis.close();
			}
		} catch (Exception e) {
		}
	}

	public void fechaArquivo() throws IOException {
		if (fc != null)
			fc.close();
		if (fis != null) {
			fis.close();
		}
	}

	public int getCurLine() {
		return curLine;
	}

	// Faz uma previsão da quantidade total de linhas (podem ser mais ou menos que
	// a previsão)
	public int getTotLinhasPrevistas() {
		// Extrapolates from bytes read: a 1,000,000-byte file with 100 lines in 10,000 bytes gives
		// 10,000. Before the first line the result is NaN, and the cast gives 0.
		return (int) (((double) tamArquivo / (double) bytesLidos) * curLine);
	}

	public long getCurByte() {
		return bytesLidos;
	}

	// Faz a leitura de uma string diretamente do arquivo.
	// Deve ser chamada somente por lookAhead e readLine
	// Incrementa internalCurLine
	protected String internalReadLine() throws IOException {
		String result = "";
		int inistr = bufini;
		int i;
		byte byteant = 0;

		// The data is exhausted only when the buffer is consumed and the channel has reached the
		// end of the file, even if the last read filled the buffer.
		if (bufini > buffim) {
			if (fc.position() >= tamArquivo) {
				eofLookAhead = true;
				return null;
			}
		}
		// This counts lines taken from the channel, including those held by lookAhead. curLine
		// counts only those handed out by readLine.
		internalCurLine++;

		if (indiceLinhas != null) {
			// This is the line's start offset in the file: the channel position minus the bytes
			// still unread in bufarr. For example, position 8192, bufini 100 and buffim 8191 give
			// 100.
			indiceLinhas.put(internalCurLine, (int) fc.position() - (buffim - bufini + 1));
		}

		while (true) {
			for (i = bufini; i <= buffim; i++)
				if (byteant == 13 && bufarr[i] == 10) {
					// This is the length of the text before the CR, i - inistr - 1. For example,
					// inistr 0 with CR at 3 and LF at 4 gives 3 bytes.
					int auxtam = i - 2 - inistr + 1;
					// This is negative only when the LF sits at index 0 of a fresh chunk. The CR
					// was already appended to result there, so it is cut off here.
					if (auxtam < 0) {
						result = result.substring(0, result.length() - 1);
					} else {
						// This String constructor turns each byte into one char without charset
						// decoding, so a line's length equals its byte count, which bytesLidos
						// relies on.
						result = result + new String(bufarr, 0, inistr, auxtam);
					}
					bufini = i + 1;
					// The last line was read when nothing is left in the buffer or in the channel.
					if (bufini > buffim && fc.position() >= tamArquivo) {
						eofLookAhead = true;
					}
					return result;
				} else {
					byteant = bufarr[i];
				}
			result = result + new String(bufarr, 0, inistr, buffim - inistr + 1);
			if (result.length() > MAX_TAM_LINHA) {
				throw new RuntimeException(
						"Erro ao ler arquivo. Linha estrapolou " + MAX_TAM_LINHA
								+ " bytes. Talvez o delimitador de fim de linha (0x0D 0x0A) esteja mal formado.");
			}
			inistr = 0;
			bufini = 0;
			buf.position(0);
			buffim = fc.read(buf) - 1;
			// A last line without CR LF is returned as it is.
			if (buffim < 0) {
				eofLookAhead = true;
				return result;
			}
			buf.position(0);
			buf.get(bufarr, 0, buffim + 1);
		}
	}

	// Faz a leitura de uma string, considerando o que foi bufferizado
	public String readLine() throws IOException {
		int tamBuf;
		String result;

		// The previous line goes to lookBack before the next is read, so lookBack never holds the
		// current line. The oldest are dropped while capacidade is reached, also after it was
		// lowered, and with capacidade 0 nothing is kept.
		if (ultLinha != null && capacidade > 0) {
			while (strbufLinesBack.size() >= capacidade) {
				strbufLinesBack.remove(0);
			}
			strbufLinesBack.add(ultLinha);
		}

		tamBuf = strbufLinesForw.size();
		if (tamBuf == 0) {
			result = internalReadLine();
			if (eofLookAhead) { // Atualiza o EOF caso a ultima linha tenha sida lida atualmente
				isEOF = true;
			}
		} else {
			result = strbufLinesForw.remove(0);
			// When lines were buffered by lookAhead, EOF is raised only as the last of them is
			// handed out.
			if (eofLookAhead && tamBuf == 1) { // Atualiza o EOF caso a ultima linha tenha sido lida do buffer
				isEOF = true;
			}
		}

		if (result != null) {
			curLine++;
			// Every line is counted with 2 bytes for CR LF, including a last line that had none.
			bytesLidos = bytesLidos + result.length() + 2; // 2 bytes do #13#10 que nao estao no result
		}
		ultLinha = result;
		return result;
	}

	// Devolve uma quantidade específica de linhas, atualmente disponíveis na
	// frente
	public String[] lookAhead(int qtdStrings) throws Exception {
		int i;

		if (qtdStrings < 0 || qtdStrings > getTamMaxLookAheadOrBack()) {
			throw new RuntimeException(
					"qtdStrings inválido: " + qtdStrings + " deve estar entre 0 e " + getTamMaxLookAheadOrBack());
		}
		// This starts from the lines already buffered, so repeated calls do not reread. Near the
		// end of the file fewer lines come back, and more come back when more were buffered
		// earlier.
		for (i = strbufLinesForw.size(); i < qtdStrings; i++) {
			String lin = internalReadLine();
			if (lin == null)
				break;
			strbufLinesForw.add(lin);
		}
		String[] result = new String[strbufLinesForw.size()];
		return strbufLinesForw.toArray(result);
	}

	// Devolve uma quantidade específica de linhas anteriores
	public String[] lookBack(int qtdStrings) throws Exception {
		if (qtdStrings < 0 || qtdStrings > getTamMaxLookAheadOrBack()) {
			throw new RuntimeException(
					"qtdStrings inválido: " + qtdStrings + " deve estar entre 0 e " + getTamMaxLookAheadOrBack());
		}

		String[] result = new String[strbufLinesBack.size()];
		result = strbufLinesBack.toArray(result);
		// True when the requested span reaches back to the first line.
		bofLookBack = (this.curLine - qtdStrings <= 1);

		if (result.length > qtdStrings) {
			String result2[] = new String[qtdStrings];
			// Keeps the qtdStrings most recent lines, oldest first.
			System.arraycopy(result, result.length - qtdStrings, result2, 0, qtdStrings);
			return result2;
		} else {
			return result;
		}
	}

	/*
	 * Retorna true se o lookAhead chegou ao fim do arquivo
	 */
	public boolean getEOFLookAhead() {
		return eofLookAhead;
	}

	/*
	 * Retorna true se o lookBack chegou ao inicio do arquivo
	 */
	public boolean getBOFLookBack() {
		return bofLookBack;
	}

	// Retorna a atual String apontada pela leitura
	public String curString() throws Exception {
		return this.ultLinha;
	}
}
