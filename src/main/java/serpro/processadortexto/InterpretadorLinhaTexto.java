/*
 * Interprets one text line by running every field of the field collection in order, gathering
 * field warnings under one aggregate warning and wrapping the first field failure in a line error.
 * The collection comes from the constructor or setCamposLinha and is validated inside interpreta
 * when not yet marked as validated. After a failure, fields from the failed one onward are
 * cleared, and fields flagged to run anyway are still interpreted so their errors join the same
 * error.
 */
package serpro.processadortexto;

import serpro.processadortexto.ExcecaoInterpretacao.TipoExcecao;

/**
 * Interpretador que controla interpretação de <code>campos de uma linha</code> em arquivo texto.<br>
 * <p>
 * Os campos são definidos em uma classe derivada. Essa classe
 * deve definir os campos da linha e controlar a interpretação deles.
 */
public abstract class InterpretadorLinhaTexto<TCampoLinha extends CampoLinha, TCamposLinha extends CamposLinha<TCampoLinha>> implements IInterpretadorTexto {

	protected TCamposLinha camposLinha = null;
	
	public TCamposLinha getCamposLinha() {
		return camposLinha;
	}

	protected String nome;
	
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
	
	protected long id = 0;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	protected Object idObject = null;
	
	public Object getIdObject() {
		return idObject;
	}

	public void setIdObject(Object idObject) {
		this.idObject = idObject;
	}
	
	/**
	 * Zera o id e o idObject.
	 */
	public void resetaId() {
		id = 0;
		idObject = null;
	}

	/**
	 * Null until the first warning of a call, then a single AvisoInterpretacao named after this
	 * interpreter holding each warning as a sub-exception; interpreta resets it to null at start.
	 */
	protected ExcecaoInterpretacao avisos;
	
	@Override
	public ExcecaoInterpretacao getAviso() {
		return avisos;
	}

	@Override
	public void adicionaAviso(ExcecaoInterpretacao aviso) {
		// Untyped warnings become inconsistencies between fields; the aggregate takes its grouping
		// from the first warning added.
		if (aviso.tipo == TipoExcecao.NAO_DEFINIDO) {
			aviso.tipo = TipoExcecao.INCONSISTENCIAS_ENTRE_CAMPOS;
		}
		
		if (avisos == null) {
			avisos = new AvisoInterpretacao(nome, aviso.getAgrupamento(), null);
		}
		avisos.adicionaSubExcecao(aviso);
	}
	
	protected InterpretadorLinhaTexto(String nome, TCamposLinha camposLinha) {
		setCamposLinha(camposLinha);
		this.nome = nome;
	}
	
	protected InterpretadorLinhaTexto() {
	}

	/**
	 * The base never recognizes a line, and the deeper check defaults to the same answer.
	 */
	public boolean reconheceLinha(String linha, IStringsLookAhead lookAheadLines) {
		return false;
	}
	
    public boolean reconheceLinhaAFundo(String linha, IStringsLookAhead lookAheadLines) {
    	return reconheceLinha(linha, lookAheadLines);
    }

	/**
	 * The field is assigned before the null check, so a null argument still replaces the previous
	 * collection before the exception.
	 */
	protected void setCamposLinha(TCamposLinha  camposLinha) {
		this.camposLinha = camposLinha;
		
		if (this.camposLinha == null) {
			throw new RuntimeException("camposLinha não pode ser null") ;
		}
	}
		
	@Override
	public boolean interpreta(String linha, IStringsLookAhead lookAheadLines) throws ExcecaoInterpretacao {
		try {
			// A failure validating the field definitions is a configuration fault, raised as an
			// Error rather than a line error.
			if (!camposLinha.isValidada) camposLinha.valida();
			
		} catch (Exception e) {
			throw new Error("Erro fatal em " + nome + ":", e);
		}
		
		avisos = null;
		ErroInterpretacao erroInicial = null;
		
		int idxUltCampoInterpretado = -1;
	
		try {
			for (int i = 0; i < camposLinha.size(); i++) {
				TCampoLinha c = camposLinha.get(i);
		
				try {
					c.interpreta(linha, lookAheadLines);
				} 
				catch (ExcecaoInterpretacao e) {
					
					if (e.tipo == TipoExcecao.NAO_DEFINIDO) e.tipo = TipoExcecao.INCONSISTENCIAS_ENTRE_CAMPOS;
					erroInicial = new ErroInterpretacao(nome, TipoExcecao.CONTEUDO_CAMPO, e, "Linha apresenta erro(s) em conteúdo(s) de campo(s)", null);
					throw erroInicial;					
				}
				finally {
					// Runs on success and failure alike, so the index includes the failing field
					// and its warnings are still collected.
					idxUltCampoInterpretado = i;
					
					if (c.avisos != null) adicionaAviso(c.avisos.getExcecaoAtual());
				}
			}
		} // tentativas de interpretar apesar do erro
		finally {
			// Example: five fields, field 2 throws; index is 2, fields 2 to 4 are cleared, and
			// only flagged fields at index 3 or 4 are reinterpreted. The original throw resumes
			// after this block.
			if (erroInicial != null) {
				// limpa os campos a partir do que falhou
				for (int i = idxUltCampoInterpretado; i < camposLinha.size(); i++) {
					camposLinha.get(i).limpa();
				}
				
				if (camposLinha.camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha.size() > 0) {
					for (TCampoLinha c : camposLinha.camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha) {
						// ignora campos já interpretados
						if (camposLinha.indexOf(c) <= idxUltCampoInterpretado) continue;
						
						// interpreta mesmo com falha para obter outros possíveis erros de conteúdo
						try {
							c.interpreta(linha, lookAheadLines);
						} catch (ExcecaoInterpretacao e) {
							
							if (e.tipo == TipoExcecao.NAO_DEFINIDO) e.tipo = TipoExcecao.INCONSISTENCIAS_ENTRE_CAMPOS;
			
							erroInicial.adicionaSubExcecao(e);
						}
						finally {
							if (c.avisos != null) adicionaAviso(c.avisos.getExcecaoAtual());
						}
					}
				}
				
				// With no sub-exception attached, a generic message naming this interpreter
				// replaces the text.
				if (erroInicial.getSubExcecoes().size() == 0) erroInicial.mensagem = nome + "- erro em conteúdo de campo(s)"; 
			}
		}
		// Reached only when no field threw.
		return true;
	}

	/**
	 * Warnings are not cleared here; the next interpreta call resets them.
	 */
	public void limpa() {
		camposLinha.zeraCampos();
		resetaId();
	}

	@Deprecated
	public CampoLinha getCampoBySQLName(String nome) {
		return camposLinha.getCampoBySQLName(nome);
	}

	public CampoLinha getCampoByName(String nome) {
		return camposLinha.getCampoByName(nome);	
	}
}
