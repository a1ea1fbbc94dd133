package serpro.processadortexto.utilarquivo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import serpro.processadortexto.IStringsLookAhead;
import serpro.util.UtilitariosStrings;
import serpro.util.date.SimpleCalendar;

/**
 * Classe básica para processamento em memória de arquivos de dados (ou seja, tipo CSV ou texto fixo). Processa linhas obtidas em um
 * arquivo a partir de seu início até o fim, sem retornar ao início.
 * 
 * <p>
 * O objetivo é, em determinado momento, obter a linha atual que está sendo processada.
 * </p>
 * 
 * <p>
 * O objeto é thread-safe, ou seja, quando o objeto está rodando no thread, a função "processaLinha" é sempre executada, não ocorrendo
 * instancias de seu uso por outras threads.
 * </p>
 * 
 * <p>
 * Para chamar o método "processaLinha()", é criado um thread a partir do próprio método "run()" desse objeto. Ou seja, na criação desse
 * objeto, é sugerido que se utilize esse objeto como parâmetro na criação de uma thread.
 * </p>
 * 
 * <p>
 * O tempo decorrido é calculado a partir do tempo inicial de processamento (que é calculado a partir do método 'run'). O tempo total
 * estimado é feito através do tempo decorrido com base na quantidade de linhas processadas até o momento versus a quantidade total de
 * linhas do arquivo. O tempo restante é a diferença entre o tempo total estimado e o tempo decorrido.
 * </p>
 * 
 * <p>
 * Embora a interface principal do objeto seja feita por métodos, a interface secundária é feita através das variáveis do objeto.
 * </p>
 * 
 * <p>
 * O processamento do arquivo de dados é feito na função 'run()' (isso porque podemos em um dado momento suspender esse processo da
 * thread que está rodando!).
 * </p>
 * 
 * Chamar notify() para continuar (no caso, a "run()") a partir da suspensão.
 */
@Deprecated
public abstract class ProcessadorLinhasArqTexto implements Runnable
{

	/**
	 * Final and assigned once in the static block, after the logging configuration is read. A
	 * failure to read that configuration is only printed, and the logger is still created.
	 */
	protected static final Logger logger;

	// Arquivo de texto a ser processado
	protected File arqTexto;

	// Maneira como as strings serão lidas
	protected StringBufferForFileChannel strbuf;

	// Quantidade de bytes lidos até o momento. Disponível para ser atualizada
	// somente após uma linha processada.
	protected long bytesLidos;
	// Tamanho do arquivo a ser processado
	protected long tamArq;

	/**
	 * Cancelar o processamento da classe derivada? No caso, o método run() verifica essa variável a cada linha lida. Se for
	 * verdadeiro, o processamento é cancelado.
	 */
	protected volatile boolean deveCancelar;

	/**
	 * This is read once per line by the processing loop. Setting it stops the loop before the next
	 * line reaches processaLinha.
	 */
	public synchronized void setDeveCancelar(boolean b)
	{
		deveCancelar = b;
	}

	// Se houve problema, indica aqui
	public Throwable error;

	/**
	 * Houve cancelamento? Só é válido após o termino do processamento.
	 */
	protected boolean houveCancelamento;

	/**
	 * Set only by the loop when it sees deveCancelar. Before the run ends it is still false.
	 */
	public synchronized boolean gethouveCancelamento()
	{
		return houveCancelamento;
	}

	/**
	 * Antes de iniciar, decida se deseja criar um índice de linhas para arquivos de acesso rápido!
	 */
	public synchronized boolean getGerarIndiceLinhas()
	{
		// strbuf is created in the constructor, so it is never null here. The flag must be set
		// before run() for the index to cover every line.
		return strbuf.getGerarIndiceLinhas();
	}

	/**
	 * Antes de iniciar, decida se deseja criar um índice de linhas para arquivos de acesso rápido!
	 */
	public synchronized void setGerarIndiceLinhas(boolean gerarIndiceLinhas)
	{
		strbuf.setGerarIndiceLinhas(gerarIndiceLinhas);
	}

	// Evento para utilização opcional pelo visualizador
	protected IEventoGenerico aoTerminar;
	// Evento para indicar o progresso do processamento!
	protected IEventoProgresso onProgress;

	// Estimativa da quantidade de linhas previstas (é dinâmico, e pode
	// diminuir futuramente)
	protected int totLinhasPrevistas = 0;
	// Quantidade de linhas processadas
	protected int totLinhasProcessadas = 0;

	// Tempo em que terminou o skip de linhas
	protected java.util.Date dFimSkip = new java.util.Date(0);
	// Quantas linhas pular antes do processamento! As linhas puladas são
	// consideradas como processadas!
	private long nroLinhasParaSkip = 0;

	/**
	 * Set this before run(). Lines numbered 1 through this value are read and counted, but never
	 * passed to processaLinha.
	 */
	public synchronized void setNroLinhasParaSkip(long nroLinhas)
	{
		nroLinhasParaSkip = nroLinhas;
	}

	public synchronized long getNroLinhasParaSkip()
	{
		return nroLinhasParaSkip;
	}

	/**
	 * Obtem o path completo para o arquivo de logging.properties
	 * 
	 * @return
	 */
	private static final String getPathCompletoLoggingProperties()
	{
		// Parte sobre o log raiz do procedimento
		URL url = ProcessadorLinhasArqTexto.class.getResource("logging.properties");
		String path;
		// logging.properties is looked up next to this class first. If it is absent there, the
		// working directory (user.dir) is used.
		if (url == null)
			path = System.getProperty("user.dir") + File.separator + "logging.properties";
		else
		{
			try
			{
				path = new URI(url.getFile()).getPath();
			} catch (URISyntaxException e)
			{
				// A resource path that does not parse as a URI gets the same user.dir fallback as
				// a missing resource.
				path = System.getProperty("user.dir") + File.separator + "logging.properties";
			}
		}
		return path;
	}

	/**
	 * Runs once, when the class loads. readConfiguration replaces the global LogManager
	 * configuration, so every logger in the JVM is affected.
	 */
	static
	{
		try (FileInputStream fInStm = new FileInputStream(new File(getPathCompletoLoggingProperties())))
		{
			LogManager lm = LogManager.getLogManager();
			lm.readConfiguration(fInStm);

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		logger = Logger.getLogger(ProcessadorLinhasArqTexto.class.getName());
	}

	protected boolean isEOF = false;

	// Dados para possível suspensão do processamento...
	// Objeto para sincronismo de thread. Quando for diferente de 0, não
	// considera dado que esteja zero.
	protected java.util.Date dtIniSuspensao = new Date(0);
	// Total do tempo gasto em suspensão pelo processamento
	protected long tempoSuspensao = 0;
	protected volatile boolean suspender = false;

	/**
	 * Seta se deve ou não suspender o processamento (para obter outros dados, etc... - tipicamente quando precisa digitar algo)
	 * 
	 * @param valor
	 */
	public synchronized void setSuspender(boolean valor)
	{
		// Only real changes count. A second setSuspender(true) keeps the first start date, and the
		// suspended time is added to tempoSuspensao only on resume.
		if (valor != suspender)
		{
			suspender = valor;
			if (valor)
			{
				// Setou para suspender
				dtIniSuspensao = Calendar.getInstance().getTime();
			}
			else
			{
				// Example: suspended at 10,000 ms and resumed at 13,500 ms adds 3,500 ms. That
				// amount is then left out of getTempoDecorridoProc.
				tempoSuspensao += (Calendar.getInstance().getTime().getTime() - dtIniSuspensao.getTime());
			}
		}
		// Se não suspendeu o processamento, deve retomar...
		if (!valor)
			notify();
	}

	/**
	 * Construtor. 1-Para rodar o processamento, deve chamar a função "run()". 2-Para cada linha, a função "processaLinha" será chamada.
	 * 3-Quando todo o arquivo foi processado, o método 'finalizacao()' é chamado. 4-Quando o processo termina, o método 'aoTerminar' é
	 * chamado.
	 * 
	 * @param aoTerminar
	 * @param onProgress
	 * @param multiploLinhasParaProgresso
	 * @param arqTexto
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public ProcessadorLinhasArqTexto(IEventoGenerico aoTerminar, IEventoProgresso onProgress, int multiploLinhasParaProgresso,
			File arqTexto) throws FileNotFoundException, IOException
	{
		super();

		this.arqTexto = arqTexto;
		strbuf = new StringBufferForFileChannel(arqTexto, 65530, 5);
		this.tamArq = arqTexto.length();
		this.aoTerminar = aoTerminar;
		this.onProgress = onProgress;
		this.multiploLinhasParaProgresso = multiploLinhasParaProgresso;

		// Reinicializa para gerar um novo log depois do construtor
		for (Handler h : logger.getParent().getHandlers())
		{
			if (h.getFormatter() instanceof NoFormater)
				((NoFormater) h.getFormatter()).reset();
		}

		// Logar qual é o arquivo sendo processado
		logger.info("==> Arquivo processado: " + arqTexto.getCanonicalPath() + "\r\n");
	}

	// De quantas em quantas linhas, irá chamar o evento returnProgresso
	protected int multiploLinhasParaProgresso;

	/**
	 * Obtêm a linha atual que está sendo processada
	 * 
	 * @return
	 */
	public synchronized int getLinhaAtual()
	{
		return totLinhasProcessadas;
	}

	/**
	 * Exibir o tempo passado em MINUTOS SEGUNDOS MILISEGUNDOS.
	 * 
	 * @param tempoEmMs
	 * @return
	 */
	public final static String tempoAsString(long tempoEmMs)
	{
		// A negative value, such as the -1 returned by the estimates, gives an empty string.
		// Example: 125,250 ms gives "2min 5s 250ms".
		if (tempoEmMs < 0)
			return "";
		else
			return Long.toString(tempoEmMs / (1000 * 60)) + "min "
					+ Long.toString((tempoEmMs / 1000) - (tempoEmMs / 1000 / 60) * 60) + "s " + Long.toString(tempoEmMs % 1000)
					+ "ms";
	}

	/**
	 * Data em que o processamento começou. Útil para calcular o tempo gasto no processamento.
	 */
	protected java.util.Date dInicioProc;
	/**
	 * Data em que o processamento terminou. DataFim é necessária para visualizar a data concreta que terminou!
	 */
	protected java.util.Date dFimProc;

	/**
	 * Tempo decorrido até o instante atual do processamento.
	 * 
	 * @return Tempo decorrido em MS. Retorna -1 se tempo inválido.
	 */
	public synchronized long getTempoDecorridoProc()
	{
		// tempoSuspensao grows only when a suspension ends. While a suspension is still in
		// progress, the elapsed time keeps growing.
		return dInicioProc == null ? -1 : Calendar.getInstance().getTime().getTime() - dInicioProc.getTime() - tempoSuspensao;
	}

	/**
	 * Tempo total decorrido é a soma do tempo já decorrido + do tempo ainda decorrido (calculado com base na quantidade de linhas
	 * processadas até o momento versus a quantidade total de linhas).
	 * <p>
	 * <ul>
	 * <li>Dados insuficientes (começou a processar à menos de um minuto) poderá retornar um tempo "grande demais"</li>
	 * <li>O tempo total estimado pode crescer caso a predição de linhas total previstas seja inconsistente. Dados por vezes
	 * inconsistentes são, por exemplo, a atualização do tamanho do arquivo (quando atualizado por terceiros)!</li>
	 * <ul>
	 * </p>
	 * 
	 * @return tempo em MS (long). Dividir o retorno por 1000, 1000*60, 1000*60*60 e 1000*60*60*24, para transformar em segundos,
	 *         minutos, horas e dias respectivamente.
	 */
	public synchronized long getTempoTotalEstimado()
	{
		// Example without skip: 1,000 of 4,000 expected lines after 30,000 ms gives 120,000 ms.
		// With skip 100, 600 processed, 2,100 expected, 12,000 ms elapsed and 2,000 ms spent
		// skipping: 2,000*12,000/500 + 2,000 = 50,000 ms.
		return dInicioProc == null || totLinhasProcessadas == 0 ?
		// Tempo inválido se o total de
		// linhas processadas é zero
				-1
				:
				// Tempo do skip a partir de agora ainda tem de se repetir,
				// logo a estimativa ju'nica naquela parte não é totalmente
				// correta.
				totLinhasProcessadas <= nroLinhasParaSkip ?
				// Ainda não alcançou o fim do skip
						(long) (((float) (totLinhasPrevistas * getTempoDecorridoProc()) / totLinhasProcessadas))
						:
						// Já saiu do skip, projeta a partir daqui
						// Estimativa do tempo total desconsiderando o skip de
						// linhas. Depois acrescenta o tempo de skip.
						(long) ((float) ((totLinhasPrevistas - nroLinhasParaSkip) * getTempoDecorridoProc()) / (totLinhasProcessadas - nroLinhasParaSkip)) +
						// Tempo retirado do skip = tempo aproximado até o
						// término do skip!
						dFimSkip.getTime() - dInicioProc.getTime();
	}

	/**
	 * Tempo restante é a diminuição do tempo total estimado com o tempo já decorrido.
	 * <p>
	 * <ul>
	 * <li>Liminações de getTempoTotalEstimado() se aplicam aqui.</li>
	 * <li>Processando o skip de linhas, pode retornar tempo errado!</li>
	 * <ul>
	 * </p>
	 * 
	 * @return Tempo em milisegundos. Dividir o resultado por 1000, 1000*60, 1000*60*60 e 1000*60*60*24, para transformar em segundos,
	 *         minutos, horas e dias respectivamente.
	 */
	public synchronized long getTempoRestanteEstimado()
	{
		return dInicioProc == null || totLinhasProcessadas == 0 ? -1 : getTempoTotalEstimado() - getTempoDecorridoProc()
				- (dFimSkip.getTime() - dInicioProc.getTime());
	}

	/**
	 * Faz o processamento do texto! Chamado no "run()"
	 */
	protected void fazProcessamento()
	{

		// The start time is set only here. Until run() begins, every estimate returns -1.
		dInicioProc = Calendar.getInstance().getTime();
		error = null;
		isEOF = false;
		bytesLidos = 0;
		String lin; // Linha lida a partir do buffer
		long privBytesLidos; // Bytes lidos calculados a partir do evento
		// Cria o objeto de LookAhead!
		IStringsLookAhead iLookAhead = new IStringsLookAhead()
		{
			@Override
			public boolean getEOFLookAhead()
			{
				return strbuf.getEOFLookAhead();
			}

			@Override
			public boolean getBOFLookBack()
			{
				return strbuf.getBOFLookBack();
			}

			@Override
			public String[] lookAhead(int qtdStrings) throws Exception
			{
				return strbuf.lookAhead(qtdStrings);
			}

			@Override
			public String[] lookBack(int qtdStrings) throws Exception
			{
				return strbuf.lookBack(qtdStrings);
			}

			@Override
			public String curString() throws Exception
			{
				return strbuf.curString();
			}
		};

		try
		{
			if (onProgress != null)
				onProgress.onProgress(this // Sender
						, 0, 100, 0, "início");
			// readLine returning null ends the loop. The line number comes from strbuf.curLine, so
			// skipped lines count as processed.
			while ((lin = strbuf.readLine()) != null)
			{
				// Adequa o número da linha
				totLinhasProcessadas = strbuf.curLine;

				// Já é possível saber... cancelou?
				if (deveCancelar)
				{
					// return still runs the finally blocks. finalizacaoCancelamento, the index
					// write, the close and aoTerminar all happen, but finalizacao does not.
					houveCancelamento = true;
					return;
				}

				// Terminou o skip de linhas?
				if (nroLinhasParaSkip + 1 == totLinhasProcessadas)
					dFimSkip = Calendar.getInstance().getTime();

				// The first test is made without the lock. Under the lock, the loop tests again,
				// so a spurious wakeup or an interrupt (which is ignored) only goes back to
				// waiting until setSuspender(false) calls notify.
				if (suspender)
				{
					synchronized (this)
					{
						while (suspender)
						{
							try
							{
								wait();
							} catch (InterruptedException e)
							{
							}
						}
					}
				}

				if (strbuf.isEOF)
					isEOF = true;
				// Clamped to the file size, so the ratio below is never below 1. Example:
				// 1,000,000 bytes total, 250,000 read and 2,000 lines give 8,000 expected lines.
				privBytesLidos = strbuf.bytesLidos;
				if (privBytesLidos > tamArq)
					privBytesLidos = tamArq;

				// Reajusta o total de linhas previstas pelo fato de não termos
				// realmente processado tudo
				totLinhasPrevistas = (int) (tamArq / (double) privBytesLidos * totLinhasProcessadas);

				// multiploLinhasParaProgresso must not be 0. A remainder by zero throws
				// ArithmeticException, which ends the run as an error.
				if (onProgress != null &&
				// De quanto em quanto devo avisar o evento?
						totLinhasProcessadas % multiploLinhasParaProgresso == 0)
					onProgress.onProgress(this, 0, totLinhasPrevistas, totLinhasProcessadas, totLinhasProcessadas + " de "
							+ totLinhasPrevistas + "(prev.)");

				// Não processa as linhas dentro do skip
				if (totLinhasProcessadas > nroLinhasParaSkip)
					// Processa a linha...
					processaLinha(lin, iLookAhead);

				bytesLidos = privBytesLidos;
			}

			// Ao final, coloca aqui a finalização do processamento
			finalizacao();

			if (onProgress != null)
				// Indicar que o processamento terminou!
				onProgress.onProgress(this, 0, totLinhasProcessadas, totLinhasProcessadas, totLinhasProcessadas + " de "
						+ totLinhasProcessadas);

		} catch (Throwable e)
		{
			// Any Throwable ends up here, including one thrown by processaLinha or finalizacao. It
			// is stored in error and logged, and finalizacaoErro runs afterward.
			error = e;

			logger.log(Level.SEVERE,
					"Erro fatal (linha: " + getLinhaAtual() + ") às "
							+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new SimpleCalendar().getTime()) + ": "
							+ e.toString() + "\n" + UtilitariosStrings.getStackTraceForException(e), e);

		} finally
		{
			try
			{
				// Finaliza o processo, seja por erro ou por término poroblemático
				if (houveCancelamento)
					finalizacaoCancelamento();
				if (error != null)
					finalizacaoErro();
			} finally
			{
				// Terminou o processo de leitura... depois disso, chama o
				// evento 'aoTerminar'
				dFimProc = Calendar.getInstance().getTime();
				// Grava o arquivo de índices para futuros acesso!
				if (strbuf.getGerarIndiceLinhas())
					try
					{
						strbuf.gravaIndiceLinhas(arqTexto, "idx");
					} catch (Exception e)
					{

					}
				try
				{
					strbuf.fechaArquivo();
				} catch (IOException e1)
				{

				}

				// Called last, after the file is closed, with this object as the only array
				// element. It runs on success, on cancel and on error.
				if (aoTerminar != null)
					aoTerminar.onEvent(new Object[] { this });
			}
		}
	}

	/**
	 * Método chamado para processar a linha do arquivo! Considerar a linha como uma String!
	 */
	public abstract void processaLinha(String linha, IStringsLookAhead lookAhead);

	/**
	 * Ao finalizar o processamento, coloque aqui os comandos. Somente será chamado se, ao final do processamento, não haja cancelamento
	 * ou problema grave!
	 */
	public abstract void finalizacao();

	/**
	 * Caso tenha cancelado o processamento, o que fazer? Coloque aqui!
	 */
	public abstract void finalizacaoCancelamento();

	/**
	 * Ao finalizar o processamento, se houve erro, coloque aqui os comandos finais!
	 */
	public abstract void finalizacaoErro();

	/*
	 * Método secundário para "rodar" a função "fazProcessamento".
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Processing runs on whatever thread calls run(). The suspension wait blocks that thread.
		fazProcessamento();
	}

	/**
	 * Evento genérico para o término do processamento. Ao término do processamento (que poderá acabar abruptamente caso aconteça um
	 * problema grave), o evento é chamado!<br>
	 * <br>
	 * Este evento é terminal, indicando que uma chamada a ele indica que o processo está acabando. Ou seja, o processo ou acabou com
	 * êxito ou então acabou com erro!
	 */
	public interface IEventoGenerico
	{
		public void onEvent(Object[] obj);
	}

	/**
	 * Evento genérico para progresso do processamento. Utilizado para "verificar o andamento" do processamento e eventualmente suspendê
	 * -lo.<br>
	 * 
	 * @param Passando objetos para o evento (útil para utilização)
	 * @param minimo
	 * @param maximo
	 * @param proximoPasso
	 * @param mensagem
	 */
	public interface IEventoProgresso
	{
		/**
		 * At the start the call is (0, 100, 0). At the end both maximo and proximoPasso equal the
		 * number of lines processed.
		 */
		public void onProgress(Object sender, int minimo, int maximo, int proximoPasso, String mensagem);
	}
}
