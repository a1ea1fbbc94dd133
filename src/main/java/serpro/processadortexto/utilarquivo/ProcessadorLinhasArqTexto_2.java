package serpro.processadortexto.utilarquivo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import serpro.processadortexto.IStringsLookAhead;
import serpro.util.UtilitariosStrings;
import serpro.util.date.SimpleCalendar;
import serpro.util.threads.IEstimativaTempoTarefa;
import serpro.util.threads.IRepositorioMensagem;
import serpro.util.threads.TarefaCancelavel;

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
public abstract class ProcessadorLinhasArqTexto_2 extends TarefaCancelavel implements IEstimativaTempoTarefa
{

	/**
	 * Null until setUtilizarLogger(true). Every use is null-checked, so logging is off by default.
	 */
	protected static Logger logger = null;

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
	 * Método chamado para processar a linha do arquivo! Considerar a linha como uma String!
	 */
	public abstract void processaLinha(String linha, IStringsLookAhead lookAhead);

	/**
	 * Ao finalizar o processamento com sucesso (arquivo processado CORRETAMENTE até o seu fim) coloque aqui os comandos. Não é
	 * necessário setar algum status aqui!
	 */
	public abstract void finalizacaoComSucesso();

	/**
	 * Caso tenha cancelado o processamento, o que fazer? Coloque aqui! Não é necessário setar alguma variável aqui!
	 */
	public abstract void finalizacaoCancelamento();

	/**
	 * Ao finalizar o processamento, se houve erro, coloque aqui os comandos finais! Não é necessário setar alguma variável aqui!
	 */
	public abstract void finalizacaoErro();

	// Ativa ou desativa o uso do logger
	public static void setUtilizarLogger(boolean utilizar)
	{
		// Parte sobre o log raiz do procedimento
		if (utilizar)
		{
			// If the configuration cannot be read, the exception is thrown before the assignment
			// below, and logger keeps its previous value, possibly null.
			try (FileInputStream fInStm = new FileInputStream(new File(getPathCompletoLoggingProperties())))
			{
				LogManager lm = LogManager.getLogManager();
				lm.readConfiguration(fInStm);
				logger = Logger.getLogger(ProcessadorLinhasArqTexto_2.class.getName());
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
			// Não utilizar o logger
			logger = null;
	}

	/**
	 * Obtem o path completo para o arquivo de logging.properties
	 * 
	 * @return
	 */
	private static final String getPathCompletoLoggingProperties()
	{
		// Parte sobre o log raiz do procedimento
		URL url = ProcessadorLinhasArqTexto_2.class.getResource("logging.properties");
		String path;
		if (url == null)
			path = System.getProperty("user.dir") + File.separator + "logging.properties";
		else
		{
			try
			{
				// A resource path that does not parse as a URI falls back to the working
				// directory, the same as a missing resource.
				path = new URI(url.getFile()).getPath();
			} catch (URISyntaxException e)
			{
				path = System.getProperty("user.dir") + File.separator + "logging.properties";
			}
		}
		return path;
	}

	// Quando o arquivo chegou ao EOF. Será diferente da thread "estar
	// executando"!
	// Só estaá "true" se houve o término PERFEITO do arquivo!
	protected boolean isEOF = false;


	// Se o atributo vier a ser true, ao invocar a inicialização irá
	// gerar o arquivo indice para acesso rapido do arquivo
	private boolean gerarIndiceLinhas = false;

	/**
	 * Antes de iniciar, decida se deseja criar um índice de linhas para arquivos de acesso rápido!
	 */
	public synchronized boolean getGerarIndiceLinhas()
	{
		return gerarIndiceLinhas;
	}

	/**
	 * Antes de iniciar, decida se deseja criar um índice de linhas para arquivos de acesso rápido!
	 */
	public synchronized void setGerarIndiceLinhas(boolean gerarIndiceLinhas)
	{
		// The flag is kept here because strbuf exists only after inicializacao. inicializacao
		// copies the flag into the new buffer, and this setter forwards it only when the buffer
		// already exists.
		this.gerarIndiceLinhas = gerarIndiceLinhas;
		if (strbuf != null)
			strbuf.setGerarIndiceLinhas(this.gerarIndiceLinhas);
	}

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

	public synchronized void setNroLinhasParaSkip(long nroLinhas)
	{
		nroLinhasParaSkip = nroLinhas;
	}

	public synchronized long getNroLinhasParaSkip()
	{
		return nroLinhasParaSkip;
	}

	/**
	 * Construtor. Para rodar o processamento, deve chamar a função "run()". Para cada linha, a função "processaLinha()" será chamada.
	 * Quando todo o arquivo foi processado, o método 'finalizacaoComSucesso()' é chamado. Quando o processo termina, o método
	 * 'aoTerminar' é chamado.
	 * 
	 * @param aoTerminar
	 * @param onProgress
	 * @param multiploLinhasParaProgresso
	 * @param arqTexto
	 * @param repMsg
	 */
	public ProcessadorLinhasArqTexto_2(IEventoGenerico aoTerminar, IEventoProgresso onProgress, int multiploLinhasParaProgresso,
			File arqTexto, IRepositorioMensagem repMsg)
	{
		// arqTexto is assigned only after inicializa returns. inicializacao opens it, so arqTexto
		// must be set before that method runs.
		inicializa(aoTerminar, onProgress, multiploLinhasParaProgresso, 0, repMsg);
		this.arqTexto = arqTexto;

	}

	@Override
	protected boolean inicializacao() throws IOException
	{
		// Each run of inicializacao opens a fresh buffer and applies the current
		// gerarIndiceLinhas. It also reads the file size used for the line estimate.
		strbuf = new StringBufferForFileChannel(arqTexto, 65530, 5);
		strbuf.setGerarIndiceLinhas(gerarIndiceLinhas);
		this.tamArq = arqTexto.length();

		// Logar qual é o arquivo sendo processado
		if (logger != null)
		{
			// Reinicializa para gerar um novo log depois do construtor
			for (Handler h : logger.getParent().getHandlers())
				if (h.getFormatter() instanceof NoFormater)
					((NoFormater) h.getFormatter()).reset();
			logger.info("==> Arquivo processado: " + arqTexto.getCanonicalPath() + "\r\n");
		}
		return true;

	}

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
		// Same formula as in the other processor. Example: 1,000 of 4,000 expected lines after
		// 30,000 ms gives 120,000 ms.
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
	 * Faz o processamento do texto! Chamado no "run()" Tudo dentro de um enorme try-finally que vai garantir tudo por final do
	 * processo, tanto em situação dentro da normalidade COM sucesso, tanto em situação dentro da normalidade COM suspensão, tanto em
	 * situação fora da normalidade COM suspensão, como em situação fora da normalidade COM exceção inesperada!
	 */
	@Override
	protected void fazProcessamento()
	{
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
			while ((lin = strbuf.readLine()) != null)
			{
				// Adequa o número da linha
				totLinhasProcessadas = strbuf.curLine;

				// Já é possível saber... cancelou?
				if (getDeveCancelar())
				{
					// return still runs the finally blocks below. finalizacaoCancelamento runs,
					// but finalizacaoComSucesso does not.
					houveCancelamento = true;
					return;
				}

				// Terminou o skip de linhas?
				if (nroLinhasParaSkip + 1 == totLinhasProcessadas)
					dFimSkip = Calendar.getInstance().getTime();

				// The lock is taken only while suspended. The loop waits again after a spurious
				// wakeup or an ignored interrupt, until suspender is false.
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
				privBytesLidos = strbuf.bytesLidos;
				// Clamped so a read count past the recorded size cannot push the estimate below
				// the lines already read.
				if (privBytesLidos > tamArq)
					privBytesLidos = tamArq;

				// Reajusta o total de linhas previstas pelo fato de não termos
				// realmente processado tudo
				totLinhasPrevistas = (int) (tamArq / (double) privBytesLidos * totLinhasProcessadas);

				// multiploProgressoParaAtualizacao must not be 0, because the remainder would
				// throw and end the run as an error.
				if (onProgress != null &&
				// De quanto em quanto devo avisar o evento?
						totLinhasProcessadas % multiploProgressoParaAtualizacao == 0)
				{
					onProgress.onProgress(this, 0, totLinhasPrevistas, totLinhasProcessadas, 0, 0, 0, totLinhasProcessadas + " de "
							+ totLinhasPrevistas + "(prev.)");
				}

				// Não processa as linhas dentro do skip
				if (totLinhasProcessadas > nroLinhasParaSkip)
					// Processa a linha...
					processaLinha(lin, iLookAhead);

				bytesLidos = privBytesLidos;
			}
			// Ao final, coloca aqui a finalização do processamento
			finalizacaoComSucesso();

			if (onProgress != null)
				// Indicar que o processamento terminou!
				onProgress.onProgress(this, 0, totLinhasProcessadas, totLinhasProcessadas, 0, 0, 0, totLinhasProcessadas + " de "
						+ totLinhasProcessadas);

			// An interrupt here throws InterruptedException. It is caught below as an error, so
			// finalizacaoErro can follow finalizacaoComSucesso.
			Thread.sleep(100);
		}
		// Exceptions genéricas: indicará que houve erro!
		catch (Throwable e)
		{
			// error is set only here. Together with houveCancelamento, it decides which
			// finalization hook runs.
			error = e;
			if (logger != null)
				logger.log(Level.SEVERE,
						"Erro fatal (linha: " + getLinhaAtual() + ") às "
								+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new SimpleCalendar().getTime()) + ": "
								+ e.toString() + "\n" + UtilitariosStrings.getStackTraceForException(e), e);
		}
		// Tudo isso aqui vai ser executado em qualquer circunstancia, sempre considerando que o método finalizacao() etc.. vai ser
		// chamado pelo menos uma vez antes do déspio!
		finally
		{
			// Unlike the other processor, this finally neither records an end date nor calls
			// aoTerminar.
			try
			{
				// Finaliza o processo, seja por erro ou por término
				// problemático
				if (houveCancelamento)
					finalizacaoCancelamento();
				if (error != null)
					finalizacaoErro();
			} finally
			{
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
			}
		}
	}
}
