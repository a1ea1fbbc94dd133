/*
 * Holds the contiguous fields of a fixed-width record and checks that the active fields tile it
 * exactly. valida marks each column a field covers, rejecting a field that runs past
 * tamanhoRegistroCompleto or overlaps another, and then reports uncovered columns as ranges. The
 * typed accessors find a field by name and return its value only when the subtype fits, otherwise
 * null or zero.
 */
package serpro.processadortexto;

import java.util.Date;

public class CamposLinhaTextoContiguo extends CamposLinha<CampoLinhaTextoContiguo>
{

	//total da linha do arquivo TXT
	protected int tamanhoRegistroCompleto;

	public CamposLinhaTextoContiguo(int tamanhoRegistroCompleto)
	{	super();
		this.tamanhoRegistroCompleto=tamanhoRegistroCompleto;
	}

	public int getTamanhoRegistroCompleto()
	{	return(tamanhoRegistroCompleto);		    
	}

	public void setTamanhoRegistroCompleto(int tam)
	{	this.tamanhoRegistroCompleto=tam;	
	}


	@Override
	public void valida() throws Error
	{
        //conferindo colunas órfãs
        boolean[] colunasOk=new boolean[this.tamanhoRegistroCompleto];
        for(CampoLinha c:this)
        {	if(! c.ativo) continue;
        	if(!(c instanceof CampoLinhaTextoContiguo))
        	{	throw (new RuntimeException("Elemento "+c.toString()+" não é "+CampoLinhaTextoContiguo.class.getName())); 
        	}
        	else
        	{	for(int j=((CampoLinhaTextoContiguo)c).colIni-1;j<((CampoLinhaTextoContiguo)c).colFim;j++)
        		{	if(j>=this.tamanhoRegistroCompleto)
        			{	throw (new RuntimeException("campo "+((CampoLinhaTextoContiguo)c).getNome()+" extrapola tamanho do registro ("+this.tamanhoRegistroCompleto+")")); 
        			}
        			else if(colunasOk[j])
        			{	throw (new RuntimeException("campo "+((CampoLinhaTextoContiguo)c).getNome()+" sobrepôs posição "+(j+1)+" com outro campo\n"+"Campos ativos com essa posição: "+this.camposAtivosComPosicao(j+1))); 
	        		}
    	    		colunasOk[j]=true;
    	    	}
        	}
        }
        // With a record of 10 columns and fields 1-3 and 6-8, index 3 opens a gap, "4" is written,
        // and index 5 closes it as "4-5 ; ". A second gap gives "9", which is closed after the
        // loop, so the result is "4-5 ; 9-10 ; ". A single-column gap gives just "4 ; ".
        String colunasOrfas="";
        int ultCol=-1; int i=0;
        for(i=0;i<colunasOk.length;i++)
        {	if(! colunasOk[i])
	        {	if(ultCol<0)
	        	{	ultCol=i;	
	        		colunasOrfas+=(i+1);
	        	}
	        }
	        else
	        {	if(ultCol>=0)
	        	{	colunasOrfas+=(ultCol<i-1?"-"+i+" ; ":" ; ");
	        	}
	        	ultCol=-1;
	        }    
        }
        // This closes a gap that reaches the end of the record; at this point i equals the record
        // length.
        if(ultCol>=0)
    	{	colunasOrfas+=(ultCol<i-1?"-"+i+" ; ":" ; ");
    	}
        if(!colunasOrfas.equals(""))
        {	throw (new RuntimeException("Colunas orfãs: "+colunasOrfas)); 
        }
       // The flag is set only when no field overflowed, overlapped or left a gap.
       isValidada=true;
	}

	protected String camposAtivosComPosicao(int coluna)
	{
		String result="";
        for(CampoLinha c:this)
        {	if((! c.ativo)||(! (c instanceof CampoLinhaTextoContiguo))) continue;
        	if(  (coluna>=((CampoLinhaTextoContiguo)c).colIni)
        		&&(coluna<=((CampoLinhaTextoContiguo)c).colFim)
        	  )
        	{	result+=((CampoLinhaTextoContiguo)c).nome+"; ";
        	}
        }
		return(result);
	}

	/**
	 * getCampoByName throws when the name is missing, and a non-alphanumeric field yields null
	 * rather than an error.
	 */
	public String valorCampo_asString(String nome)
	{
		CampoLinhaTextoContiguo c=((CampoLinhaTextoContiguo)this.getCampoByName(nome));
		if(c instanceof CampoLinhaTCAlfa)
		{	return(((CampoLinhaTCAlfa)c).asString());
		}
		else
		{	return(null);
		}
	}

	public double valorCampo_asDouble(String nome)
	{
		CampoLinhaTextoContiguo c=((CampoLinhaTextoContiguo)this.getCampoByName(nome));
		if(c instanceof CampoLinhaTCNumero)
		{	return(((CampoLinhaTCNumero)c).asDouble());
		}
		else
		{	return(0.0d);
		}
	}

	public Date valorCampo_asDate(String nome)
	{
		CampoLinhaTextoContiguo c=((CampoLinhaTextoContiguo)this.getCampoByName(nome));
		if(c instanceof CampoLinhaTCDataHora)
		{	return(((CampoLinhaTCDataHora)c).asDate());
		}
		else
		{	return(null);
		}
	}

	public long valorCampo_asAAAAMM(String nome)
	{
		CampoLinhaTextoContiguo c=((CampoLinhaTextoContiguo)this.getCampoByName(nome));
		if(c instanceof CampoLinhaTCDataHora)
		{	return(((CampoLinhaTCDataHora)c).asAAAAMM());
		}
		else
		{	return(0L);
		}
	}
}
