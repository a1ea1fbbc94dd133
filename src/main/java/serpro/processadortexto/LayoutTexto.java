package serpro.processadortexto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Representa um tipo de layout de arquivo texto. O método interpreta recebe
 * cada linha existente em um arquivo (obedecendo à ordem em que as linhas devem
 * ocorrem nele) e vai reconhecendo os estágios pelos quais ele deve passar de
 * acordo com o layout existente para aquele arquivo. Os passos genéricos
 * correspondem a chamadas para as operações abstratas definidas na classe.
 * <P>
 * As operações públicas podem ser utilizadas para intercalar ações sobre os
 * dados.
 * </P>
 * <P>
 * Veja JavaDoc dos métodos para saber além das assinaturas o que cada um
 * recebe, faz e retorna, pois existe uma ordem de execução dos métodos.
 * </P>
 * <P>
 * A hierarquia possível para os objetos de layout define, como complexidade,
 * que um layout pode comportar um ou mais layouts internos. Na medida do
 * aparecimento dos mesmos, eles são registrados para uso (método
 * <code>adicionaLayoutInterno</code>). Dessa forma, a interpretação de uma
 * linha, se não foi possível escolher o interpretador para seu formato, é
 * realizada no momento em que se reconhece o início de um dos layouts internos,
 * fato que aciona o método <code>reconheceInicioLayout</code> específico do
 * Layout em questão.
 * </P>
 * 
 */
public abstract class LayoutTexto implements IInterpretadorTexto {
	/**
	 * Blank lines are rejected by default. Subclasses choose IGNORAR, PROCESSAR or AVISO through
	 * setTipoAcaoLinhaEmBranco.
	 */
	protected TipoAcaoLinhaEmBranco tipoAcaoLinhaEmBranco = TipoAcaoLinhaEmBranco.ERRO;
	protected CamposDeLayout camposDeLayout = new CamposDeLayout();
	protected InterpretadoresLinha interpretadores = new InterpretadoresLinha();
	protected long qtdLinhasInterpretadas = 0;
	protected String nome = "";
	protected InterpretadorLinhaTexto ultEstado = null;
	protected ExcecaoInterpretacao avisos = null;
	private boolean acrescentarAvisosMesmoHavendoErro = false;
	protected LayoutsInternos layoutsInternos = new LayoutsInternos();
	protected LayoutTexto ultimoLayoutAcionado = null;
	protected LayoutTexto ultimoLayoutAcionadoAntesInterpretacao = null;
	protected LayoutTexto layoutInternoAtual = null;
	protected boolean layoutInternoComProblemas = false;
	private int qtdErros = 0;

	public void setTipoAcaoLinhaEmBranco(TipoAcaoLinhaEmBranco tipoAcaoLinhaEmBranco) {
		this.tipoAcaoLinhaEmBranco = tipoAcaoLinhaEmBranco;
	}

	public TipoAcaoLinhaEmBranco getTipoAcaoLinhaEmBranco() {
		return this.tipoAcaoLinhaEmBranco;
	}

	public long getQtdLinhasInterpretadas() {
		return this.qtdLinhasInterpretadas;
	}

	public static class ErroEleicaoInterpretador extends Exception {
		public ErroEleicaoInterpretador(String message) {
			super(message);
		}
	}

	/**
	 * Only add(E) is allowed, because it copies the layout-wide fields into the interpreter. Index
	 * inserts and addAll would skip that copy, so they throw.
	 */
	protected class InterpretadoresLinha extends ArrayList<InterpretadorLinhaTexto> {
		public void add(int index, InterpretadorLinhaTexto element) {
			throw new RuntimeException("método não implementado");
		}

		public boolean addAll(Collection<? extends InterpretadorLinhaTexto> c) {
			throw new RuntimeException("método não implementado");
		}

		public boolean addAll(int index, Collection<? extends InterpretadorLinhaTexto> c) {
			throw new RuntimeException("método não implementado");
		}

		public boolean add(InterpretadorLinhaTexto o) {
			// This handles fields registered before the interpreter. CamposDeLayout.add covers
			// fields registered after it, so either order leaves every interpreter with every
			// common field.
			o.camposLinha.addAll(LayoutTexto.this.camposDeLayout);
			return super.add(o);
		}

		public InterpretadoresLinha() {
			super(6);
		}

		/**
		 * Método que, para cada linha recebida, elege o interpretador de
		 * linha que reconhece o tipo de linha informado.
		 */
		public InterpretadorLinhaTexto elegeReconhecedorLinha(String linha,
				IStringsLookAhead lookAheadLines) {
			// The first interpreter in list order that recognizes the line wins. The move-to-front
			// below reorders the list, so when several interpreters accept the same line, the one
			// that succeeded most recently takes priority.
			for (InterpretadorLinhaTexto interp : this) {
				if (interp.reconheceLinha(linha, lookAheadLines)) {
					// move o interpretador bem sucedido para a primeira
					// posição da lista (melhor performance nas próximas
					// execuções)
					super.remove(interp);
					// super.add(0, ...) reaches ArrayList directly and bypasses the throwing
					// override above.
					super.add(0, interp);
					return interp;
				}
			}
			// null when no interpreter accepts the line.
			return null;
		}
	}

	/**
	 * Coleção de campos que são comuns a todos os tipos de interpretadores
	 * associados a essas classes específicas de layout.
	 */
	protected class CamposDeLayout extends CamposLinha<CampoLinha> {
		public CamposDeLayout() {
			super();
		}

		public void add(int index, CampoLinha element) {
			throw new RuntimeException("método não implementado");
		}

		public boolean addAll(Collection<? extends CampoLinha> c) {
			throw new RuntimeException("método não implementado");
		}

		public boolean addAll(int index, Collection<? extends CampoLinha> c) {
			throw new RuntimeException("método não implementado");
		}

		/**
		 * This propagates the new field to interpreters already registered. Interpreters added
		 * later receive it through InterpretadoresLinha.add.
		 */
		public boolean add(CampoLinha o) {
			for (InterpretadorLinhaTexto interp : LayoutTexto.this.interpretadores) {
				interp.getCamposLinha().add(o);
			}
			return super.add(o);
		}

		public void valida() throws Error {
		}
	}

	/**
	 * Devolve o aviso atual da interpretação.
	 */
	public ExcecaoInterpretacao getAviso() {
		return avisos;
	}

	/**
	 * Concatena o aviso passado com o já existente.
	 */
	public void adicionaAviso(ExcecaoInterpretacao aviso) {
		// An untyped warning is classified as ESTRUTURAL, the same default interpreta and
		// sinalizaFechamentoEncapsulamento apply to errors.
		if (aviso.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO) {
			aviso.tipo = ExcecaoInterpretacao.TipoExcecao.ESTRUTURAL;
		}
		// define novo aviso para levantamento da exceção.
		if (this.avisos != null) {
			this.avisos.adicionaSubExcecao(aviso);
		} else {
			// The first warning creates the aggregate, named after this layout and using that
			// warning's grouping. Later warnings become its sub-exceptions.
			this.avisos = new AvisoInterpretacao(this.nome, aviso.getAgrupamento());
			this.avisos.adicionaSubExcecao(aviso);
		}
	}

	public String getNome() {
		return this.nome;
	}

	/**
	 * Devolve o interpretador que foi o último a ser utilizado na interpretação
	 * de uma linha.
	 */
	public InterpretadorLinhaTexto getUltimoInterpretador() {
		return this.ultEstado;
	}

	/**
	 * Devolve o último interpretador utilizado no leiaute utilizado por este
	 * leiaute.
	 */
	public InterpretadorLinhaTexto getUltimoInterpretadorInterno() {
		// null while no inner layout is open.
		return this.layoutInternoAtual == null ? null : this.layoutInternoAtual
				.getUltimoInterpretador();
	}

	public LayoutsInternos getLayoutsInternos() {
		return this.layoutsInternos;
	}

	public LayoutTexto getUltimoLayoutAcionado() {
		return this.ultimoLayoutAcionado;
	}

	public LayoutTexto getUltimoLayoutAcionadoAntesInterpretacao() {
		return this.ultimoLayoutAcionadoAntesInterpretacao;
	}

	public void adicionaLayoutInterno(LayoutTexto lay) {
		this.layoutsInternos.add(lay);
	}

	public LayoutTexto getLayoutInternoAtual() {
		return this.layoutInternoAtual;
	}

	/**
	 * Troca o layout interno atual, zerando o novo layout quando ele for
	 * diferente do atual, e limpa a sinalização de problemas.
	 */
	public void setLayoutInternoAtual(LayoutTexto layoutInternoAtual) {
		// The new layout is reset only when it differs from the current one. Reassigning the same
		// layout keeps its state, but the problem flag is still cleared below.
		if (this.layoutInternoAtual != layoutInternoAtual) {
			this.layoutInternoAtual = layoutInternoAtual;
			if (layoutInternoAtual != null) {
				layoutInternoAtual.zera();
			}
		}
		this.layoutInternoComProblemas = false;
	}

	public int getQtdErros() {
		return this.qtdErros;
	}

	public boolean isLayoutInternoComProblemas() {
		return this.layoutInternoComProblemas;
	}

	protected void setLayoutInternoComProblemas(boolean layoutInternoComProblemas) {
		this.layoutInternoComProblemas = layoutInternoComProblemas;
	}

	/**
	 * Método que efetivamente implementa o reconhecimento da linha.
	 * 
	 * @param linha
	 *            a linha a ser interpretada
	 * @param lookAheadLines
	 *            acesso às linhas seguintes à atual
	 */
	public final boolean interpreta(String linha, IStringsLookAhead lookAheadLines)
			throws ExcecaoInterpretacao {
		// Warnings are per line, so getAviso only reflects the most recent call.
		this.avisos = null;
		try {
			// trata linhas em branco
			if (linha.trim().length() == 0
					&& this.tipoAcaoLinhaEmBranco != TipoAcaoLinhaEmBranco.PROCESSAR) {
				// trim() drops every char up to U+0020, so tabs and control characters also count
				// as blank. PROCESSAR skips this block and the blank line goes through election
				// like any other line. Ignored blank lines do not increment
				// qtdLinhasInterpretadas.
				switch (this.tipoAcaoLinhaEmBranco) {
				case IGNORAR:
					return true;
				case ERRO:
					throw new ErroInterpretacao("Linha em branco foi ignorada",
							ExcecaoInterpretacao.TipoExcecao.LINHA_BRANCO, "Linha em branco ignorada");
				case AVISO:
					adicionaAviso(new AvisoInterpretacao("Linha em branco foi ignorada",
							ExcecaoInterpretacao.TipoExcecao.LINHA_BRANCO,
							AvisoInterpretacao.TipoSeveridade.SEV_LEVE,
							"Linha em branco ignorada"));
					return true;
				}
			}
			InterpretadorLinhaTexto candidatoParaEstadoAtual = null;
			ErroEleicaoInterpretador erroEleicao = null;
			// An ExcecaoInterpretacao from election is fatal. An ErroEleicaoInterpretador is not:
			// it is only recorded, and it later decides which discard message is thrown.
			try {
				candidatoParaEstadoAtual = doElegeInterpretador(linha, lookAheadLines);
				// caso seja detectado o início do layout e já existia um estado anterior => ADTs
				// criadas anteriormente e que enviaram informação de linha para layouts internos
				// devem ser zeradas para que nenhum conteúdo seja considerado ao invés de ser
				// utilizado o da sessão anterior
			} catch (ExcecaoInterpretacao erro) {
				// Fields flagged this way are still interpreted when election failed. Their errors
				// are attached to the election error before that error is rethrown.
				for (CampoLinha c : this.camposDeLayout.camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha) {
					try {
						c.interpreta(linha, lookAheadLines);
					} catch (ExcecaoInterpretacao e) {
						if (e.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO) {
							e.tipo = ExcecaoInterpretacao.TipoExcecao.INCONSISTENCIAS_ENTRE_CAMPOS;
						}
						erro.adicionaSubExcecao(e);
					} finally {
						// Field warnings are collected even when the field threw.
						if (c.avisos != null) {
							this.adicionaAviso(c.avisos.getExcecaoAtual());
						}
					}
				}
				throw erro;
			} catch (ErroEleicaoInterpretador e) {
				candidatoParaEstadoAtual = null;
				erroEleicao = e;
			}
			if (candidatoParaEstadoAtual != null) {
				boolean avisosAcrescentados = false;
				// This starts as true and turns false only after interpretation succeeded and its
				// warnings were merged. A failure inside doProcessaLinha itself still reaches the
				// hook below with false.
				boolean jahHouveErro = true;
				try {
					// An initial state that differs from the previous state opens a new block, so
					// this layout and its inner layout are reset. The reset happens before the
					// increment, so the new block counts from 1. Repeating the same initial state
					// on consecutive lines does not reset.
					if (this.isEstadoInicial(candidatoParaEstadoAtual) && (candidatoParaEstadoAtual != this.ultEstado)) {
						this.setLayoutInternoAtual(null);
						this.zera();
					}
					this.qtdLinhasInterpretadas++;
					// interpreta a string passada como a linha atual
					this.ultimoLayoutAcionadoAntesInterpretacao = this;
					this.procedimentosAntesInterpretacao(candidatoParaEstadoAtual, linha, lookAheadLines);
					candidatoParaEstadoAtual.interpreta(linha, lookAheadLines);
					this.ultimoLayoutAcionado = this;
					if (candidatoParaEstadoAtual.avisos != null) {
						this.adicionaAviso(candidatoParaEstadoAtual.avisos.getExcecaoAtual());
					}
					avisosAcrescentados = true;
					jahHouveErro = false;
					this.doProcessaLinha(candidatoParaEstadoAtual, linha, lookAheadLines);
				} finally {
					try {
						// The hook runs even after a failure. The nested finally makes sure
						// ultEstado is updated even if the hook throws.
						this.doProcessaLinhaMesmoJahTendoOcorridoErros(jahHouveErro, candidatoParaEstadoAtual, linha, lookAheadLines);
					} finally {
						// The state is recorded even on failure, so the next election sees the
						// failed interpreter as current.
						this.ultEstado = candidatoParaEstadoAtual;
						// se configurado, acrescenta os avisos do interpretador
						// ainda não acrescentados por ter havido erro
						if (this.acrescentarAvisosMesmoHavendoErro && (!avisosAcrescentados)) {
							if (candidatoParaEstadoAtual.avisos != null) {
								this.adicionaAviso(candidatoParaEstadoAtual.avisos.getExcecaoAtual());
							}
						}
					}
				}
				// Closing runs only when everything above completed without an exception.
				if (this.isEstadoFinal(candidatoParaEstadoAtual)) {
					sinalizaFechamentoEncapsulamento();
				}
				return true;
			}
			// While an inner layout is flagged, unmatched lines return false without throwing. The
			// enclosing layout turns that false into VERSAO_INTERNA_ERRADA. The flag is cleared by
			// setLayoutInternoAtual.
			if (this.layoutInternoComProblemas) {
				return false;
			} else if (this.layoutInternoAtual != null) {
				interpretaLayoutInterno(linha, lookAheadLines);
				return true;
			} else if ((erroEleicao != null) || (!isEstadoPassivelEleicaoLayoutInterno(this.ultEstado))) {
				// linha sem interpretador e sem possibilidade de eleição de
				// layout interno: descarta a linha
				String tipoLinha;
				ExcecaoInterpretacao.TipoExcecao tipoErro;
				// Only PROCESSAR lets a blank line get this far. ERRO throws earlier, and IGNORAR
				// and AVISO return earlier.
				if (linha.trim().length() == 0) {
					tipoLinha = " (em branco) ";
					tipoErro = ExcecaoInterpretacao.TipoExcecao.LINHA_BRANCO;
				} else {
					tipoLinha = " ";
					tipoErro = ExcecaoInterpretacao.TipoExcecao.LINHA_PERDIDA;
				}
				// When inner layouts exist, the election error's message is never used.
				if (this.layoutsInternos.size() > 0) {
					throw new ErroInterpretacao("Linha" + tipoLinha + "ignorada: não está contida em nenhum layout",
							tipoErro, "Linha descartada por não ser reconhecida");
				} else if (erroEleicao == null) {
					throw new ErroInterpretacao("Linha" + tipoLinha
							+ "ignorada: não está no formato de nenhuma estrutura de linha reconhecível",
							tipoErro, "Linha descartada por não ser reconhecida");
				}
				throw new ErroInterpretacao(erroEleicao.getLocalizedMessage(), tipoErro,
						"Linha descartada por não ser reconhecida");
			}
			// verifica se linha é reconhecida por algum layout interno
			LayoutTexto layEleito = this.layoutsInternos.elegeLayout(linha, lookAheadLines);
			if (layEleito == null) {
				// This blocks further lines until another inner layout is set.
				this.setLayoutInternoComProblemas(true);
				throw new ErroInterpretacao("Layout interno se encontra em uma versão não reconhecida",
						ExcecaoInterpretacao.TipoExcecao.VERSAO_INTERNA_ERRADA,
						"Layout interno se encontra em uma versão não reconhecida");
			}
			// Changing the current inner layout resets it through zera().
			this.setLayoutInternoAtual(layEleito);
			interpretaLayoutInterno(linha, lookAheadLines);
			return true;
		} catch (ExcecaoInterpretacao erro) {
			this.qtdErros++;
			// Each layout prefixes its own name as the error propagates upward. Nested layouts
			// therefore produce stacked prefixes, innermost name first.
			if (erro.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO) {
				erro.tipo = ExcecaoInterpretacao.TipoExcecao.ESTRUTURAL;
			}
			throw erro.prefixaMensagem(this.nome);
		}
	}

	/**
	 * Método acionado antes da interpretação da linha pelo interpretador
	 * eleito.
	 * 
	 * @param interpretadorEleito O estado atual a ser processado.
	 * @param linha O conteúdo a ser relacionado ao interpretador.
	 * @param lookAheadLines faculdade para verificação das linhas seguintes à atual.
	 */
	protected void procedimentosAntesInterpretacao(InterpretadorLinhaTexto interpretadorEleito, String linha,
			IStringsLookAhead lookAheadLines)
		throws ExcecaoInterpretacao {
	}

	/**
	 * Precondition: layoutInternoAtual is not null.
	 */
	private void interpretaLayoutInterno(String linha, IStringsLookAhead lookAheadLines)
			throws ExcecaoInterpretacao {
		try {
			this.ultimoLayoutAcionadoAntesInterpretacao = this.layoutInternoAtual;
			if (!this.layoutInternoAtual.interpreta(linha, lookAheadLines)) {
				this.setLayoutInternoComProblemas(true);
				throw new ErroInterpretacao("Layout interno atual (" + this.layoutInternoAtual.nome + ") não reconhecido",
						ExcecaoInterpretacao.TipoExcecao.VERSAO_INTERNA_ERRADA,
						"Layout interno não reconhecido");
			}
			this.ultimoLayoutAcionado = this.layoutInternoAtual;
		} finally {
			// The inner layout's warnings are merged even when it failed.
			if (this.layoutInternoAtual.avisos != null) {
				this.adicionaAviso(this.layoutInternoAtual.avisos.getExcecaoAtual());
			}
		}
	}

	/**
	 * Método que deve devolver o interpretador que será o utilizado no
	 * processamento da linha atual. Deve ser implementado de acordo com a
	 * relação de estados existente nele.
	 * 
	 * @param linha
	 *            a linha a ser interpretada
	 * @param lookAheadLines
	 *            acesso às linhas seguintes à atual
	 * @throws ExcecaoInterpretacao
	 * @throws ErroEleicaoInterpretador
	 */
	protected abstract InterpretadorLinhaTexto doElegeInterpretador(String linha,
			IStringsLookAhead lookAheadLines) throws ExcecaoInterpretacao, ErroEleicaoInterpretador;

	/**
	 * Método que verifica se o elemento passado corresponde a um estado inicial
	 * do leiaute atualmente aberto. Os valores <br>
	 * <code>true</code> -> O elemento corresponde ao estado inicial do leiaute
	 * atual; <br>
	 * <code>false</code> -> Não corresponde ao estado inicial do leiaute atual.
	 * 
	 * @param estado
	 *            Elemento passado para processamento.
	 * @return PAra classes de leiaute que não possuem a ideia de estado inicial
	 *         sempre retorna o valor <code>false</code>.
	 */
	protected abstract boolean isEstadoInicial(InterpretadorLinhaTexto estado);

	/**
	 * Método que verifica se o elemento passado corresponde a um estado final
	 * válido do leiaute atualmente aberto. Os valores <br>
	 * <code>true</code> -> O elemento corresponde ao estado final do leiaute
	 * atual; <br>
	 * <code>false</code> -> Não corresponde ao estado final do leiaute atual.
	 * 
	 * @param estado
	 *            Elemento passado para processamento.
	 * @return Para classes de leiaute que não possuem a ideia de estado final
	 *         sempre retorna o valor <code>false</code>.
	 */
	protected abstract boolean isEstadoFinal(InterpretadorLinhaTexto estado);

	/**
	 * Método que verifica se a estado passado pode possibilitar a verificação
	 * de layout interno para o reconhecimento de linha, quando não existir
	 * interpretador de linha correspondente à mesma. Os valores da variável
	 * <code>estado</code> são os seguintes: <br>
	 * <code>true</code> -> Marca o corrente interpretador como passível de ser
	 * associado a uma linha com a informação da versão específica do layout;<br>
	 * <code>false</code> -> não. O interpretador atual deve ser previamente
	 * conhecido.
	 * 
	 * @param estado
	 *            Estado/interpretador corrente
	 * @return Para classes de leiaute que não possuem a ideia de estado inicial
	 *         sempre retorna o valor <code>true</code>.
	 */
	protected abstract boolean isEstadoPassivelEleicaoLayoutInterno(InterpretadorLinhaTexto estado);

	/**
	 * Reinicia o processamento, incluindo as ADTs já inicializadas e anteriormente trabalhadas.
	 */
	public void zera() {
		// This resets counters, state and interpreters, and recursively resets only the current
		// inner layout. It does not close that layout and does not clear avisos.
		this.qtdErros = 0;
		this.ultEstado = null;
		this.qtdLinhasInterpretadas = 0;
		for (InterpretadorLinhaTexto interp : this.interpretadores) {
			interp.limpa();
		}
		if (this.layoutInternoAtual != null) {
			this.layoutInternoAtual.zera();
		}
		// Field initializers are reset in a second pass, after the interpreters and the inner
		// layout have been cleared.
		for (InterpretadorLinhaTexto interp : this.interpretadores) {
			interp.camposLinha.zeraInicializadores();
		}
	}

	/**
	 * Método que representa o término do processo de descompactação dos dados.
	 * Deve ser sinalizado para que seja efetuado o fechamento final dos
	 * segmentos.<br>
	 * Somente não poderá ser chamado um ponto depois do pré-término, colocando
	 * o processador no reconhecimento inicial.
	 * 
	 * @throws ExcecaoInterpretacao
	 *             Problema de inconsistência de dados processados até a chamada
	 *             do fechamento. Exemplos: segmento J não pode ser imediatamente
	 *             seguido por segmento L
	 */
	public final void sinalizaFechamentoEncapsulamento() throws ExcecaoInterpretacao {
		try {
			this.doSinalizaFechamentoEncapsulamento();
		} catch (ExcecaoInterpretacao erro) {
			// Same normalization and name prefix as interpreta.
			if (erro.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO) {
				erro.tipo = ExcecaoInterpretacao.TipoExcecao.ESTRUTURAL;
			}
			throw erro.prefixaMensagem(this.nome);
		}
	}

	/**
	 * Método que representa o término do processo de descompactação dos dados.
	 * Deve ser sinalizado para que seja efetuado o fechamento final dos
	 * segmentos.<br>
	 * Somente não poderá ser chamado um ponto depois do pré-término, colocando
	 * o processador no reconhecimento inicial.
	 * 
	 * @throws ExcecaoInterpretacao
	 *             Problema de inconsistência de dados processados até a chamada
	 *             do fechamento. Exemplos: segmento J não pode ser imediatamente
	 *             seguido por segmento L
	 */
	public void doSinalizaFechamentoEncapsulamento() throws ExcecaoInterpretacao {
		if (this.layoutInternoAtual != null) {
			this.layoutInternoAtual.sinalizaFechamentoEncapsulamento();
			// Unlike interpretaLayoutInterno, this is not in a finally, so warnings are lost if
			// closing throws.
			if (this.layoutInternoAtual.avisos != null) {
				this.adicionaAviso(this.layoutInternoAtual.avisos.getExcecaoAtual());
			}
		}
	}

	/**
	 * Método que efetivamente permite o processamento do leiaute em um fluxo
	 * contínuo de informações. Cada ponto analisado chama o método
	 * <code>interpreta</code> e, em vez de lançar a exceção, devolve os erros
	 * ocorridos em uma lista.
	 * 
	 * @param linha
	 *            a linha a ser interpretada
	 * @param lookAheadLines
	 *            acesso às linhas seguintes à atual
	 * @return Para problemas de processamento retorna uma lista de exceções;
	 *         caso contrário, <code>null</code>.
	 */
	public List<ExcecaoInterpretacao> interpretaRetornandoErro(String linha,
			IStringsLookAhead lookAheadLines) {
		// Returns null on success. On failure it returns a non-empty list.
		try {
			this.interpreta(linha, lookAheadLines);
			return null;
		} catch (ExcecaoInterpretacao e) {
			List<ExcecaoInterpretacao> result = new ArrayList<ExcecaoInterpretacao>(e.getSubExcecoes().size());
			ArrayList<ExcecaoInterpretacao> subExcecoes = e.getSubExcecoesJahPrefixadas();
			// With no sub-exceptions the exception itself is returned. Otherwise only its
			// sub-exceptions are returned, already prefixed, and the parent is dropped. Cases 1
			// and default give the same result.
			switch (subExcecoes.size()) {
			case 0:
				result.add(e);
				break;
			case 1:
				result.add(subExcecoes.get(0));
				break;
			default:
				result.addAll(subExcecoes);
				break;
			}
			return result;
		}
	}

	/**
	 * Método que representa o término do processo de descompactação dos dados.
	 * Deve ser sinalizado para que seja efetuado o fechamento final dos
	 * segmentos.<br>
	 * Somente não poderá ser chamado um ponto depois do pré-término, colocando
	 * o processador no reconhecimento inicial.
	 * 
	 * @return Para problemas de processamento retorna uma lista de exceções;
	 *         caso contrário, <code>null</code>.
	 */
	public List<ExcecaoInterpretacao> sinalizaFechamentoEncapsulamentoRetornandoErro() {
		try {
			this.sinalizaFechamentoEncapsulamento();
			return null;
		} catch (ExcecaoInterpretacao e) {
			List<ExcecaoInterpretacao> result = new ArrayList<ExcecaoInterpretacao>(e.getSubExcecoes().size());
			// The sub-exceptions are returned as stored, without the prefixing
			// interpretaRetornandoErro applies.
			switch (e.getSubExcecoes().size()) {
			case 0:
				result.add(e);
				break;
			case 1:
				result.add(e.getSubExcecoes().get(0));
				break;
			default:
				result.addAll(e.getSubExcecoes());
				break;
			}
			return result;
		}
	}

	public boolean getAcrescentarAvisosMesmoHavendoErro() {
		return this.acrescentarAvisosMesmoHavendoErro;
	}

	public void setAcrescentarAvisosMesmoHavendoErro(
			boolean acrescentarAvisosMesmoHavendoErro) {
		this.acrescentarAvisosMesmoHavendoErro = acrescentarAvisosMesmoHavendoErro;
	}

	protected LayoutTexto(String nome) {
		super();
		// The name prefixes every error message and names the warning aggregate.
		this.nome = nome;
	}

	protected class LayoutsInternos extends ArrayList<LayoutTexto> {
		public LayoutsInternos() {
			super(6);
		}

		public LayoutTexto elegeLayout(String linha, IStringsLookAhead lookAheadLines) {
			LayoutTexto result = null;
			// Every registered layout is asked, even after a match, so that conflicts can be
			// reported.
			for (LayoutTexto ly : this) {
				if (ly.reconheceInicioLayout(linha, lookAheadLines)) {
					if (result == null) {
						result = ly;
					} else {
						// adicionaAviso here is the enclosing layout's method, so the conflict
						// warning lands in its avisos.
						adicionaAviso(new AvisoInterpretacao(
								"Mais de um Layout interno reconhecem a mesma linha como início da sua estrutura! "
										+ "Primeiro layout da lista utilizado. Lay Escolhido: [" + result.getNome()
										+ "] Lay Conflitante: [" + ly.getNome() + "]",
								ExcecaoInterpretacao.TipoExcecao.INCONSISTENCIA_PROJETO,
								AvisoInterpretacao.TipoSeveridade.SEV_GRAVE,
								"Mais de um Layout interno reconhecem a mesma linha como início da sua estrutura"));
					}
				}
			}
			return result;
		}

	}

	/**
	 * Monta a mensagem de erro para uma transição de estado fora dos padrões
	 * de estruturação do leiaute.
	 * 
	 */
	protected String montaMensagemDeTransicaoInvalida(InterpretadorLinhaTexto estadoAtual,
			InterpretadorLinhaTexto novoEstado) {
		// A null state is shown as "início". For example, null to X gives "transição de início
		// para X".
		return "Erro de estrutura de leiaute [transição de " + (estadoAtual == null ? "início" : estadoAtual.nome)
				+ " para " + (novoEstado == null ? "início" : novoEstado.nome)
				+ " não pode ocorrer]";
	}

	/**
	 * Método acionado após a interpretação da linha pelo interpretador eleito,
	 * mesmo que tenham ocorrido erros na interpretação ou no processamento.
	 * 
	 * @param jahHouveErro indica se ocorreu erro antes do processamento da linha.
	 * @param interpretadorProcessado O interpretador eleito para a linha.
	 * @param linha O conteúdo a ser relacionado ao interpretador.
	 * @param lookAheadLines faculdade para verificação das linhas seguintes à atual.
	 */
	public void doProcessaLinhaMesmoJahTendoOcorridoErros(boolean jahHouveErro,
			InterpretadorLinhaTexto interpretadorProcessado, String linha,
			IStringsLookAhead lookAheadLines)
		throws ExcecaoInterpretacao {
	}

	/**
	 * Método a ser acionado na chegada de um novo interpretador a ser processado. Assim, a implementação concreta deste método contida nas classes 
	 * de leiaute deverão efetuar as ações cabíveis e necessárias naquele ponto.
	 * 
	 * @param interpretadorEleito O estado atual a ser processado.
	 * @param linha O conteúdo a ser relacionado ao interpretador.
	 * @param lookAheadLines faculdade para verificação das linhas seguintes à atual.
	 * @throws ExcecaoInterpretacao 
	 */
	protected abstract void doProcessaLinha(InterpretadorLinhaTexto interpretadorEleito, 
			String linha, IStringsLookAhead lookAheadLines) 
		throws ExcecaoInterpretacao;

	/**
	 * Indica se a linha informada corresponde ao início deste leiaute.
	 * 
	 * @param linha Corresponde à linha que está sendo analisada no momento.
	 * @param lookAheadLines Faculdade para análise das linhas seguintes da linha que está sendo atualmente analisada.
	 * 
	 * @see #interpreta(String, IStringsLookAhead)
	 */
	public abstract boolean reconheceInicioLayout(String linha, IStringsLookAhead lookAheadLines);

	/**
	 * Indica o tipo de ação a ser tomada para uma linha em branco, ou seja, sem caracteres além de espaços.
	 */
	protected enum TipoAcaoLinhaEmBranco {
		/**
		 * Linha em branco deve ser ignorada sem causar nenhuma ação.
		 */
		IGNORAR,
		/**
		 * Processa linha em branco como uma linha qualquer. Isso naturalmente pressupõe que exista tratamento específico para ela.
		 */
		PROCESSAR,
		/**
		 * Linha em branco deve retornar um erro durante o processamento.
		 */
		ERRO,
		/**
		 * Linha em branco deve retornar uma log de aviso, porém sem bloquear a execução do processamento.
		 */
		AVISO;
	}
}
