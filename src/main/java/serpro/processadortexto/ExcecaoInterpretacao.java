package serpro.processadortexto;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.regex.Matcher;

/**
 * As exceções são compostas por cadeias de exceções com mensagens específicas
 */
public abstract class ExcecaoInterpretacao extends Exception {
	/**
	 * Permite associar um código alternativo a um tipo de exceção.
	 */
	public interface ICodigoAlternativo {
		/**
		 * An enum constant exists once per class loader, so a value set here is seen by every use
		 * of that constant, not only one exception.
		 */
		int getCodAlternativo();

		void setCodAlternativo(int codigo);
	}

	/**
	 * Enumeração que define os tipos de exceções de interpretação
	 */
	public enum TipoExcecao implements ICodigoAlternativo {
		/**
		 * Tipo indicando erro estrutural de conteúdo de uma linha (e.g.) falta de um
		 * campo obrigatório, tamanho do campo, tipo do conteúdo do campo
		 */
		ESTRUTURAL(1),

		/**
		 * Conteúdo ou valor incorreto da informação no campo
		 */
		CONTEUDO_CAMPO(2),

		NAO_DEFINIDO(3),

		/** Indica que a versão interna do registro não bate com a do conteúdo interno do próprio registro */
		VERSAO_INTERNA_ERRADA(4),

		LINHA_PERDIDA(5),
		
		INCONSISTENCIAS_ENTRE_CAMPOS(6),

		/** Usado para comunicar que uma correção automática dos dados recebidos foi efetuada */
		CORRECAO_EFETUADA(7),
		/** Indica violação de lógica de sequências de registros, registros incompatíveis a utilização neste projeto */
		INCONSISTENCIA_PROJETO(8),
		/** Linha vazia */
		LINHA_BRANCO(9),
		/** Dois ou mais registros com os mesmos valores de chaves */
		DUPLICIDADE(10),
		
		ERRO_POR_CONSEQUENCIA(11)
		;

		private final int cod;

		public int getCod() {
			return cod;
		}

		/**
		 * Starts at 0 and is shared mutable state of the enum constant; setCodAlternativo changes
		 * it for all exceptions of this type.
		 */
		private int codAlternativo = 0;

		@Override
		public int getCodAlternativo() {
			return codAlternativo;
		}

		@Override
		public void setCodAlternativo(int codAlternativo) {
			this.codAlternativo = codAlternativo;
		}

		private TipoExcecao(int cod) {
			this.cod = cod;
		}

		/**
		 * Linear scan over all types; an unknown code returns null rather than throwing.
		 */
		public static TipoExcecao getByCod(int cod) {
			for (TipoExcecao t : EnumSet.allOf(TipoExcecao.class)) {
				if (t.cod == cod) {
					return t;
				}
			}

			return null;
		}

	}

	public static boolean prefixarExcecoesComERROouAVISO = true;

	protected static final String delimitadorPrefixo = " -> ";
	protected static final String delimitadorSufixo = ". ";
	/**
	 * Kept apart from the message given to Exception so the prefix, suffix and replace methods can
	 * rewrite it; getMessage returns this field.
	 */
	protected String mensagem;

	protected ArrayList<ExcecaoInterpretacao> subExcecoes = null;

	private String agrupamento = "";

	public String getAgrupamento() {
		return agrupamento;
	}

	/**
	 * Subtipo da exceção
	 */
	protected TipoExcecao tipo = TipoExcecao.NAO_DEFINIDO;

	public TipoExcecao getTipo() {
		return tipo;
	}

	private CampoLinha campoCausador = null;
	
	
	public CampoLinha getCampoCausador() {
		return campoCausador;
	}

	public void setCampoCausador(CampoLinha campoCausador) {
		this.campoCausador = campoCausador;
	
	}

	public ArrayList<ExcecaoInterpretacao> getSubExcecoes() {
		// Created lazily with room for 3, so this getter never returns null and can be used to add
		// items.
		return (subExcecoes != null ? subExcecoes : (subExcecoes = new ArrayList<ExcecaoInterpretacao>(3)));
	}

	
	/**
	 * Montar sub exceções já com a mensagem dessa excecao junto na prefixação
	 */
	public ArrayList<ExcecaoInterpretacao> getSubExcecoesJahPrefixadas() {
		// Only the list is copied; each sub-exception's own message is prefixed, so calling this
		// twice prefixes twice.
		ArrayList<ExcecaoInterpretacao> result = new ArrayList<ExcecaoInterpretacao>(getSubExcecoes());
		for (ExcecaoInterpretacao e : result) {
			e.prefixaMensagem(getMessage());
		}
		return result;
	}

	/**
	 * Leaves are collected depth first, and each level prefixes its message onto its children's.
	 * For example, "A" over "B" over "C" yields one leaf reading "A -> B -> C". The messages are
	 * changed in place, so repeated calls stack the prefixes.
	 */
	public ArrayList<ExcecaoInterpretacao> getTodasExcecoesFolha() {
		ArrayList<ExcecaoInterpretacao> result = new ArrayList<ExcecaoInterpretacao>(5);
		if (this.subExcecoes == null || this.subExcecoes.size() == 0) {
			result.add(this);
		} else {
			String msg = this.getMessage();
			for (ExcecaoInterpretacao e : subExcecoes) {
				 if (msg != null && !msg.equals("")) e.prefixaMensagem(msg);
				 result.addAll(e.getTodasExcecoesFolha());
			}
		}
		return result;
	}

	protected ExcecaoInterpretacao(String message, TipoExcecao tipo, String agrupamento) {
		this(message, tipo, agrupamento, null);
	}

	protected ExcecaoInterpretacao(String message, TipoExcecao tipo, String agrupamento, CampoLinha campoCausador) {
		super(message);
		this.tipo = tipo;
		mensagem = message;
		// agrupamento is never null after construction.
		this.agrupamento = (agrupamento == null ? "" : agrupamento);
		this.campoCausador = campoCausador;
	}

	@Override
	public String getMessage() {
		return this.mensagem;
	}

	public ExcecaoInterpretacao sufixaMensagem(String sufixo) {
		// A blank suffix leaves the message unchanged. Otherwise "A" with "B" becomes "A. B". A
		// null suffix throws NullPointerException.
		this.mensagem += (sufixo.trim().equals("") ? "" : delimitadorSufixo + sufixo);
		return this;
	}

	public ExcecaoInterpretacao prefixaMensagem(String prefixo) {
		// A blank prefix leaves the message unchanged. Otherwise "Linha" before "campo" gives
		// "Linha -> campo".
		this.mensagem = (prefixo.trim().equals("") ? "" : prefixo + delimitadorPrefixo) + mensagem;
		return this;
	}

	/**
	 * Prefixa mensagem sem colocar nenhum delimitador automatico
	 * 
	 * @param prefixo
	 * @param delimitador
	 * @return
	 */
	protected ExcecaoInterpretacao prefixaMensagem(String prefixo, String delimitador) {
		this.mensagem = prefixo + delimitador + mensagem;
		return this;
	}

	/**
	 * pesquisaExpReg is a regular expression, and the substitute is quoted so that "$" and "\" are
	 * literal. A blank substitute is replaced by the empty-content marker.
	 */
	protected ExcecaoInterpretacao substituiNaMensagem(String pesquisaExpReg, String substituto) {
		if (substituto.trim().equals("")) {
			substituto = CampoLinha.CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS;
		}
		this.mensagem = this.mensagem.replaceAll(pesquisaExpReg, Matcher.quoteReplacement(substituto));
		return this;
	}

	/**
	 * The first non-null causing field and the first defined type from the sub-exceptions are
	 * kept. Later sub-exceptions never overwrite them.
	 */
	public void adicionaSubExcecao(ExcecaoInterpretacao subExcecao) {
		getSubExcecoes().add(subExcecao);
		
		// Aproveita e ja popula o campo causador
		if (this.campoCausador == null) setCampoCausador(subExcecao.campoCausador);
		if (this.tipo == TipoExcecao.NAO_DEFINIDO) this.tipo = subExcecao.tipo;
	}

	/**
	 * Descends while there is exactly one sub-exception of the same class, prefixing each parent's
	 * message. It stops at zero children, several children, or a child of another class. The
	 * returned exception's message is modified.
	 */
	public ExcecaoInterpretacao getExcecaoAtual() {
		return (subExcecoes == null || subExcecoes.size() != 1 || 
				 (subExcecoes.size() == 1 && subExcecoes.get(0).getClass() != this.getClass()) ? this : 	subExcecoes.get(0).getExcecaoAtual().prefixaMensagem(mensagem));
	}

	@Override
	public String toString() {
		return this.toString(0);
	}

	protected abstract String toString(int nivel);

	public abstract int getSeveridade();

	public Object getObjetoAssociado() {
		return objetoAssociado;
	}

	public void setObjetoAssociado(Object objetoAssociado) {
		this.objetoAssociado = objetoAssociado;
	}

	private Object objetoAssociado;
}
