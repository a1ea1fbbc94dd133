/*
 * Keeps an ordered list of line fields and registers itself as owner of every field passed to add
 * or addAll. This ownership lets a contiguous field clear isValidada when its columns change. The
 * name lookups scan only active fields, compare names case-insensitively, return the first match
 * and throw when none is found. zeraCampos and zeraInicializadores forward the call to each field
 * in list order.
 */
package serpro.processadortexto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public abstract class CamposLinha <TCampoLinha extends CampoLinha> extends ArrayList<TCampoLinha>
{
	//flag que determina se a estrutura já foi validada ou não...
	public boolean isValidada=false;
	
	/**
	 * Ownership is recorded before insertion, so a field knows its owner even if the list insert
	 * then throws.
	 */
	@Override 
	public void add(int indice,TCampoLinha c) 
	{	c.addOwner(this);
		super.add(indice, c);
	}
	@Override 
	public boolean addAll(Collection<? extends TCampoLinha> coll)
	{
		for(TCampoLinha c:coll)
		{	c.addOwner(this);
		}
		return(super.addAll(coll));
	}

	@Override 
	public boolean addAll(int indice,Collection<? extends TCampoLinha> coll) 
	{
		for(TCampoLinha c:coll)
		{	c.addOwner(this);
		}
		return(super.addAll(indice,coll));
	}

	@Override
	public boolean add(TCampoLinha c) 
	{	c.addOwner(this);
		return(super.add(c));
	}
	
	HashSet<TCampoLinha> camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha=new HashSet<TCampoLinha>(5);
	
	protected HashSet<TCampoLinha> getCamposParaInterpretarMesmoNaFalhaOutroCampoDaLinha()	
	{	return(camposParaInterpretarMesmoNaFalhaOutroCampoDaLinha);
	}
	
	protected CamposLinha()
	{	super(10);
	}
    
	public void zeraCampos() 
    {	
		for(CampoLinha c : this) 
		{	c.limpa();
		}
	}
    
    public abstract void valida() throws Error;
    
    /**
     * This compares nomeCampoSQL rather than nome, and inactive fields are invisible even when
     * their name matches.
     */
    public CampoLinha getCampoBySQLName(String nome)
	{
		for(CampoLinha c : this)
		{	if( (c.ativo)
				&&(c.nomeCampoSQL.equalsIgnoreCase(nome)) 
			  )
			{	return(c);
			}
		}
		throw (new RuntimeException("Campo com SQLName=("+nome+") não encontrado dentre os campos ativos")); 
	}
	
    public CampoLinha getCampoByName(String nome)
	{
		for(CampoLinha c : this)
		{	if( (c.ativo)
				&&(c.nome.equalsIgnoreCase(nome)) 
			  )
			{	return(c);
			}
		}
		throw (new RuntimeException("Campo com Name=("+nome+") não encontrado dentre os campos ativos")); 
	}


    public void zeraInicializadores() 
    {
		for(CampoLinha c : this)
		{	c.zeraInicializadores();
		}
	}
}
