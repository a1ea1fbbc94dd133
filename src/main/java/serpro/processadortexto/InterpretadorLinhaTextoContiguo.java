package serpro.processadortexto;

import serpro.processadortexto.ExcecaoInterpretacao.TipoExcecao;

/**
 * Versão para a interpretação de linhas texto contíguo
 * 
 */
public class InterpretadorLinhaTextoContiguo extends InterpretadorLinhaTexto<CampoLinhaTextoContiguo, CamposLinhaTextoContiguo> { 
	
	public InterpretadorLinhaTextoContiguo(String nome) {
		super(nome, new CamposLinhaTextoContiguo(1));
	}
	
	
	/**
	 * AÇÃO PARA TRATAMENTO DE ERRO DE TAMANHO DE LINHA
	 *
	 */
	public enum TipoAcaoParaErro {
		/**
		 * Ignora erro e continua tentando fazer a interpretação da linha
		 */
		IGNORAR,
		/**
		 * Processa como o normal, sem gerar erro ou aviso pelo tamanho da linha
		 */
		PROCESSAR,
		/**
		 * Aborta interpretação dos campos
		 */
		ERRO,
		/**
		 * Gera Aviso (<code>AvisoInterpretacao</code>) e continua interpretando campos
		 */
		AVISO
	}
	
	/**
	 * The default is to reject lines of the wrong length.
	 */
	private TipoAcaoParaErro acaoTamanhoLinhaErrado = TipoAcaoParaErro.ERRO;
	
	public void setAcaoTamanhoLinhaErrado(TipoAcaoParaErro acaoTamanhoLinhaErrado) {
		this.acaoTamanhoLinhaErrado = acaoTamanhoLinhaErrado;
	}
	
	public TipoAcaoParaErro getAcaoTamanhoLinhaErrado() {
		return acaoTamanhoLinhaErrado;
	}
	
	/**
	 *  Interpreta linha considerando controles do tamanho da linha
	 */
	@Override
	public boolean interpreta(String linha, IStringsLookAhead lookAheadLines) throws ExcecaoInterpretacao {
		ExcecaoInterpretacao erroInicial = null;
		boolean result = false;
		// Interpreta todos os campos
		
		try { 
			// Field errors are held back so the length check still runs and can attach to them.
			result = super.interpreta(linha, lookAheadLines); 
		} 
		catch (ExcecaoInterpretacao e) { 
			erroInicial = e;
		}
			
		// Verifica o tamanho da linha
		if (linha.length() != camposLinha.getTamanhoRegistroCompleto()) {
			String msgErroTamanho = "Esperava-se uma linha com " + camposLinha.getTamanhoRegistroCompleto() + " caracteres, mas a mesma apresentou " + linha.length() + ".";
			ErroInterpretacao erro;
			
			CampoLinhaTCAlfa cLinhaInformativo;
			if (linha.length() > camposLinha.getTamanhoRegistroCompleto()) {
				cLinhaInformativo = new CampoLinhaTCAlfa("sobra de linha", "SOBRA_LINHA", camposLinha.getTamanhoRegistroCompleto() + 1, linha.length(), 'x');
			}
			else
				cLinhaInformativo = null;
		
			switch(acaoTamanhoLinhaErrado) {
				case IGNORAR:
				// Both values have the same effect here.
				case PROCESSAR:
					;break;
					
				case AVISO:
					// This works only because the warning is added after super.interpreta, which
					// clears the warnings at its start.
					AvisoInterpretacao aviso = new AvisoInterpretacao(msgErroTamanho, TipoExcecao.ESTRUTURAL, AvisoInterpretacao.TipoSeveridade.SEV_GRAVE, "Linha com tamanho diferente do esperado", cLinhaInformativo);
					adicionaAviso(aviso);
					break;
					
				case ERRO :
					erro = new ErroInterpretacao(msgErroTamanho, TipoExcecao.ESTRUTURAL, "Linha com tamanho diferente do esperado", cLinhaInformativo);
					// With an earlier field error, the length error becomes its sub-exception and
					// the field error is thrown.
					if (erroInicial == null)
						throw erro;
					else {
						erroInicial.adicionaSubExcecao(erro);
						throw erroInicial;
					}
			}
		}
		
		// A field error is still thrown when the length matches or when the action is not ERRO.
		if (erroInicial != null) throw erroInicial;
		
		return result;
	}
}
