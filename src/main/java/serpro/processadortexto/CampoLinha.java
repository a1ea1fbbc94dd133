package serpro.processadortexto;

import java.util.HashSet;

import serpro.util.sgbd.ICampoSQL;

public abstract class CampoLinha implements ICampoSQL, IInterpretadorTexto {

	private static final String SUBSTITUICAO_VALOR = "##valor##";

	public static String CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS = "**VAZIO**";

	protected HashSet<IValidacaoExtraCampo> validacoesExtras;
	
	/**
	 * Nome do campo; usado na mensagem de erro quando o campo causar uma
	 * excecao e nao houver um nome amigavel definido.
	 */
	String nome;
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}

	protected AvisoInterpretacao.TipoSeveridade severidadeAvisoGeradoNaFalha = AvisoInterpretacao.TipoSeveridade.SEV_LEVE;

	/**
	 * Opcional: quando definido, e' usado no lugar do nome nas mensagens de erro.
	 */
	protected String nomeAmigavel = "";
	public void setNomeAmigavel(String nomeAmigavel) {
		this.nomeAmigavel = nomeAmigavel;
	}
	public String getNomeAmigavel() {
		return nomeAmigavel;
	}
	
	protected String nomeCampoSQL = "";

	/**
	 * Acumula os avisos gerados na interpretacao deste campo.
	 */
	protected AvisoInterpretacao avisos = null;
	@Override
	public ExcecaoInterpretacao getAviso(){return avisos;}
	
	@Override
	public void adicionaAviso(ExcecaoInterpretacao aviso){
		// The placeholder is filled with asString() when the warning is added, so later changes to
		// the value do not alter the message.
		aviso.substituiNaMensagem(SUBSTITUICAO_VALOR, asString());
		if (aviso.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO){
			aviso.tipo = ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO;
		}
		if (this.avisos == null){
			// The first warning creates the container, named after this field and using the first
			// warning's grouping; later warnings are added beneath it.
			this.avisos = new AvisoInterpretacao(this.toString(), aviso.getAgrupamento(), this);
		}
		this.avisos.adicionaSubExcecao(aviso);
	}

	public void adicionaAviso(ExcecaoInterpretacao aviso, AvisoInterpretacao.TipoSeveridade severidade){
		aviso.substituiNaMensagem(SUBSTITUICAO_VALOR, asString());
		if (aviso.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO){
			aviso.tipo = ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO;
		}
		if (this.avisos == null){
			this.avisos = new AvisoInterpretacao(this.toString(), aviso.getAgrupamento(), this);
		}
		this.avisos.adicionaSubExcecao(aviso, severidade);
	}
	
	boolean interpretarMesmoNaFalhaOutroCampoDaLinha = false;
	public boolean getInterpretarMesmoNaFalhaOutroCampoDaLinha(){
		return interpretarMesmoNaFalhaOutroCampoDaLinha;
	}

	/**
	 * Para este campo ser interpretado mesmo que um outro campo da OWNER
	 * venha a gerar excecao mas que o processamento nao tenha abortado,
	 * deve-se fazer esta chamada.
	 * Caso venha a ser chamado com 'false' (valor default), eh retirado este campo
	 * da lista de campos que serao interpretados mesmo que haja exceptions no
	 * processamento deste recordset.
	 * @param interpretarMesmoNaFalhaOutroCampoDaLinha
	 */
	public void setInterpretarMesmoNaFalhaOutroCampoDaLinha(boolean interpretarMesmoNaFalhaOutroCampoDaLinha){
		// Owners' lists change only on an actual toggle; addOwner adds this field to owners
		// attached later.
		if (this.interpretarMesmoNaFalhaOutroCampoDaLinha != interpretarMesmoNaFalhaOutroCampoDaLinha){
			if (owners != null) for (CamposLinha clinha : owners){
				if (interpretarMesmoNaFalhaOutroCampoDaLinha){
					clinha.camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha.add(this);
				}else{
					clinha.camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha.remove(this);
				}
			}
		}
		this.interpretarMesmoNaFalhaOutroCampoDaLinha = interpretarMesmoNaFalhaOutroCampoDaLinha;
	}
	
	protected class SimpleStringList{
		public String[] vetor;
		public SimpleStringList(String[] lista){
			this.vetor = lista;
		}
		public boolean existe(String valor, boolean ignoreCase){
			if (ignoreCase){
				for (String s : vetor) if (s.equalsIgnoreCase(valor)) return true;
			}else{
				for (String s : vetor) if (s.equals(valor)) return true;
			}
			return false;
		}
		public boolean existeStringBranco(){
			for (String s : vetor) if (s.trim().length()==0) return true;
			return false;
		}
	}

	protected SimpleStringList valoresParaConsiderarNulo = new SimpleStringList(new String[0]);

	boolean ativo = true;
	public boolean isAtivo(){
		return ativo;
	}

	/**
	 * Ativa ou desativa o campo; ao mudar o estado, as linhas donas
	 * deixam de estar validadas.
	 * @param ativar
	 */
	public void setAtivo(boolean ativar){
		// Owners are marked unvalidated only when the state actually changes.
		if (ativo != ativar){
			if (owners != null){
				for (CamposLinha cl : owners){
					cl.isValidada = false;
				}
			}
		}
		ativo = ativar;
	}
	
	public void setNomeCampoSQL(String nomeCampoSQL) {
		this.nomeCampoSQL = nomeCampoSQL;
	}
	@Override
	public String getNomeCampoSQL() {
		return nomeCampoSQL;
	}
	
	protected HashSet<CamposLinha<?>> owners = null;
	void addOwner(CamposLinha owner){
		if (owners == null) owners = new HashSet<CamposLinha<?>>();
		// Only a newly added owner loses its validated state.
		if (owners.add(owner)){
			owner.isValidada = false;
		}
		if (interpretarMesmoNaFalhaOutroCampoDaLinha){
			owner.camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha.add(this);
		}
	}

	protected CampoLinha(String nomeAmigavel, String nome) {
		super();
		this.nomeAmigavel = nomeAmigavel;
		this.nome = nome;
		validacoesExtras = new HashSet<IValidacaoExtraCampo>(2);
		// limpa() runs from this constructor, so subclass overrides execute before the subclass's
		// own fields are initialized.
		limpa();
	}
	
	boolean falhou = false;
	public boolean getFalhou(){
		return falhou;
	}
	boolean podeFalhar = false;
	protected void setPodeFalhar(boolean podeFalhar, AvisoInterpretacao.TipoSeveridade severidadeAvisoGerado){
		this.podeFalhar = podeFalhar;
		// A null severity falls back to SEV_LEVE.
		this.severidadeAvisoGeradoNaFalha = severidadeAvisoGerado != null ? severidadeAvisoGerado : AvisoInterpretacao.TipoSeveridade.SEV_LEVE; 
	}
	public boolean getPodeFalhar(){
		return podeFalhar;
	}
	
	boolean valorNulo = true;
	public boolean isValorNulo() {
		return valorNulo;
	}

	boolean opcional = false;

	boolean opcionalIgnoreCase = false;
	public void setOpcional(boolean opcional, String[] valoresParaConsiderarNulo){
		setOpcional(opcional, valoresParaConsiderarNulo, false);
	}

	public void setOpcional(boolean opcional, String[] valoresParaConsiderarNulo, boolean ignoreCase){
		if (opcional){
			if (valoresParaConsiderarNulo==null){
				throw (new RuntimeException("valoresParaConsiderarNulo deve ser <>null para opcionalidade TRUE"));
			}
			// The array is stored by reference, so later changes the caller makes to it affect
			// which values count as null.
			this.valoresParaConsiderarNulo.vetor = valoresParaConsiderarNulo;
		}else{ 
			// When not optional the list is empty, so no value is treated as null.
			this.valoresParaConsiderarNulo.vetor = new String[0];
		}
		this.opcional = opcional;
		this.opcionalIgnoreCase = ignoreCase;
	}
	
	public boolean getOpcional(){
		return opcional;
	}
	
	/**
	 * Adiciona uma validacao extra, executada apos a interpretacao do campo.
	 * @param validacao
	 */
	public void adicionaValidacaoExtra(IValidacaoExtraCampo validacao){
		validacoesExtras.add(validacao);
	}
	
	/**
	 * @param linha linha de onde o campo foi extraido
	 * @param conteudoCampo conteudo extraido do campo
	 * @throws ExcecaoInterpretacao quando alguma validacao extra falhar
	 */
	protected void doValidacoesExtras(String linha, String conteudoCampo) throws ExcecaoInterpretacao{
		if (validacoesExtras.size()==0) return;
		try{
			for (IValidacaoExtraCampo vExtra : validacoesExtras) vExtra.interpretaCampo(this, linha, conteudoCampo);
		}catch(ExcecaoInterpretacao e){
			// The first failing validation stops the rest; HashSet gives no fixed order among the
			// validations.
			e.substituiNaMensagem(SUBSTITUICAO_VALOR, asString());
			throw (e);
		}
	}
	
	/**
	 * @param linha a ser interpretada ou ignorada dependendo do conteudo
	 *              da linha e do status do campo.
	 * @param lookAheadLines
	 * @return boolean indicando se a linha foi utilizada
	 * @throws ExcecaoInterpretacao
	 */
	@Override
	public final boolean interpreta(String linha, IStringsLookAhead lookAheadLines) throws ExcecaoInterpretacao{
		// An inactive field consumes no line and keeps the state left by its previous call.
		if (!ativo){
			return false;
		}
		// State is reset on every active call, so avisos, falhou and valorNulo describe only the
		// last line interpreted.
		avisos = null;
		falhou = false;
		valorNulo = true;
		try{
			String campoStr = extraiCampo(linha);
			if (opcional){
				// A value listed as null ends here: the line counts as used, valorNulo stays true,
				// and neither doInterpretaCampo nor the extra validations run.
				if (valoresParaConsiderarNulo.existe(campoStr, opcionalIgnoreCase)){
					return true;
				}
			}
			doInterpretaCampo(linha, campoStr);
			// Set before the extra validations, so a value that parsed but then failed a
			// validation is not null.
			valorNulo = false;
			doValidacoesExtras(linha, campoStr);
		}catch(ExcecaoInterpretacao e){
			if (e.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO){
				e.tipo = ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO;
			}
			if (e.getCampoCausador() == null){
				e.setCampoCausador(this);
			}
			// Without podeFalhar the field is marked failed and the error, prefixed with the field
			// name, propagates. With it, the error becomes a warning at
			// severidadeAvisoGeradoNaFalha and the line still counts as used.
			if (!podeFalhar){
				falhou = true;
				throw(e.prefixaMensagem(this.toString()));
			}else{
				falhou = true;
				valorNulo = false;
				adicionaAviso(e, severidadeAvisoGeradoNaFalha);
			}
		}
		return true;
	}

	public ExcecaoInterpretacao prefixaErroInterpretacao(ExcecaoInterpretacao erro){
		if (erro.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO){
			erro.tipo = ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO;
		}
		// The suffix carries the placeholder too, so the single substitution fills both the
		// message and the suffix with asString().
		ExcecaoInterpretacao result =
			erro.prefixaMensagem(this.toString())
				.sufixaMensagem("Conteúdo informado no campo: ["+SUBSTITUICAO_VALOR+"]")
				.substituiNaMensagem(SUBSTITUICAO_VALOR, asString());// asString() pode ser diferente do conteudo da linha!!!!
		if (result.getCampoCausador() == null){
			result.setCampoCausador(this);
		}
		return result;
	}
	
	public ExcecaoInterpretacao prefixaErroInterpretacaoSemSufixo(ExcecaoInterpretacao erro){
		return prefixaErroInterpretacaoSemSufixo(erro, null);
	}

	public ExcecaoInterpretacao prefixaErroInterpretacaoSemSufixo(ExcecaoInterpretacao erro, InterpretadorLinhaTexto linha){
		if (erro.tipo == ExcecaoInterpretacao.TipoExcecao.NAO_DEFINIDO){
			erro.tipo = ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO;
		}
		ExcecaoInterpretacao result =
			erro.prefixaMensagem(this.toString())
				.substituiNaMensagem(SUBSTITUICAO_VALOR, asString());
		if (linha != null){
			result.prefixaMensagem(linha.nome);
		}
		if (result.getCampoCausador() == null){
			result.setCampoCausador(this);
		}
		return result;
	}
	
	protected abstract String extraiCampo(String linha) throws ExcecaoInterpretacao;

	protected abstract void doInterpretaCampo(String linha, String conteudoCampo)
				throws ExcecaoInterpretacao;

	public void zeraInicializadores(){
	}
	
	public void limpa() {
		valorNulo = true;
	}

	@Override
	public String toString() {
		// An empty friendly name falls back to nome.
		return nomeAmigavel.equals("") ? nome : nomeAmigavel;
	}

	abstract public String asString();
	abstract public String asStringParaArqTXT();
	abstract public boolean valorIgual(CampoLinha outro);
	
}
