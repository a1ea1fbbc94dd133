package serpro.processadortexto;

import serpro.util.UtilitariosStrings;

//representa uma campo contiguo que, para encontrar o valor (em asString), foi especificado o ini e fim dentro da linha
public abstract class CampoLinhaTextoContiguo extends CampoLinha
{

	/**
	 * Columns are 1-based and inclusive.
	 */
	int colIni;
	int colFim;
	public int getColIni() {	return colIni;	}
	
	public void setColIni(int colIni) 	
	{
		// Changing a column invalidates every owning collection, so valida() has to run again.
		if(this.owners!=null)
		{
			for(CamposLinha clinha:this.owners)
			{	clinha.isValidada=false;
			}
		}
		this.colIni = colIni;
		ajeitaValoresOpcionais();
	}
	public int getColFim() 	{	return colFim;	}
	public void setColFim(int colFim) 	
	{
		if(this.owners!=null)
		{
			for(CamposLinha clinha:this.owners)
			{	clinha.isValidada=false;
			}
		}
		this.colFim = colFim;
		ajeitaValoresOpcionais();
	}
	/**
	 * Null-marker values are fitted to the field width so they line up with the extracted text.
	 */
	protected void ajeitaValoresOpcionais()
	{
		for(int i=0;i< valoresParaConsiderarNulo.vetor.length;i++)
		{
			//ajusta ao tamanho do campo
			valoresParaConsiderarNulo.vetor[i]=UtilitariosStrings.fixaTamanho(valoresParaConsiderarNulo.vetor[i],(this.colFim-this.colIni+1),' ',UtilitariosStrings.TipoAbordagemString.ESQUERDA);
		}
	}

	@Override
	public void setOpcional(boolean opcional,String[] valoresParaConsiderarNulo)
	{
		super.setOpcional(opcional,valoresParaConsiderarNulo);
		this.ajeitaValoresOpcionais();
	}

	@Override
	public void setOpcional(boolean opcional,String[] valoresParaConsiderarNulo,boolean ignoreCase)
	{
		super.setOpcional(opcional,valoresParaConsiderarNulo,ignoreCase);
		this.ajeitaValoresOpcionais();
	}

	public CampoLinhaTextoContiguo(String nomeAmigavel,String nome, int colIni, int colFim)
	{
		super(nomeAmigavel,nome);
		this.colIni = colIni;
		// Requires colIni >= 1 and colFim >= colIni. Violations throw Error, not an exception.
		if(this.colIni<=0)
		{
			throw(new Error("colIni de "+nome+" deve ser superior a 0. Informado: "+this.colIni));
		}
		this.colFim = colFim;
        if(this.colFim<this.colIni)
        {
        	throw(new Error("colFim de "+nome+" deve ser superior a colIni. Informado (ini-fim): ("+this.colIni+"-"+this.colFim+")"));
        }
}

	@Override
	public String toString()
	{	return super.toString()+"["+colIni+"-"+colFim+"]";
	}


	/**
	 * Caso a linha não alcance 'colIni' e o campo seja opcional com valor em branco entre os
	 * {@link #valoresParaConsiderarNulo}, devolve o campo preenchido com espaços;
	 * caso contrário, se a linha tiver menos que 'colFim' posições, lança {@link ErroInterpretacao}.
	 */
	@Override
	protected String extraiCampo(String linha) throws ExcecaoInterpretacao
	{
		if(linha.length()<this.colFim)
		{
			// Only a line that ends before colIni may yield a blank optional field. A line that
			// stops inside the field is always an error.
			if(	(opcional)&&(linha.length()<colIni)
				&&(this.valoresParaConsiderarNulo.existeStringBranco())
			)
			{
				return(UtilitariosStrings.makeString(' ',(colFim-colIni+1)));
			}
			else
			{
				if(linha.length()<colIni)
				{
					throw (new ErroInterpretacao("Conteúdo inválido ["+(CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS)+"]",ExcecaoInterpretacao.TipoExcecao.ESTRUTURAL,"Linha não tem o tamanho especificado, deixando campo(s) incompletos",this));
				}
				else
				{
					throw (new ErroInterpretacao("Linha cortada deixa campo incompleto",ExcecaoInterpretacao.TipoExcecao.ESTRUTURAL,"Linha não tem o tamanho especificado, deixando campo(s) incompletos",this));
				}
			}
		}

		// Converts the 1-based inclusive range to substring bounds. For example colIni=3 and
		// colFim=5 give substring(2,5), which is columns 3 to 5.
		linha = linha.substring(colIni - 1, colFim);

		return(linha);
	}

}
