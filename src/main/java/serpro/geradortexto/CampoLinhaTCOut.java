/*
 * Models one fixed-width column of an output text line, covering positions iniCol to fimCol
 * inclusive, with positions starting at 1. A field holds either a constant or content that can be
 * set, and the constant takes priority in both getConteudo and ehNulo. setConteudo stores the
 * value and then calls the subclass hook; if the hook throws, the previous content is put back.
 * Subclasses turn the content into text of the field's width through getConteudoPreenchido.
 */
package serpro.geradortexto;

import serpro.util.UtilitariosStrings;

public abstract class CampoLinhaTCOut
{
  private final int		  iniCol;
  private final int		  fimCol;
  private Object          conteudo;
  private final int       tamanho;
  private final String    nome;
  private final String    alias;
  private boolean         ativo=true;
  private Object          conteudoConstante=null;
  private String          valorQuandoNull;
  private boolean  	      podeSerNull=true;
  /**
   * Kept in step with conteudo by setConteudoEfetivamente, and ignored while a constant is set.
   */
  private boolean         conteudoNulo=true; //Ver ehNulo()
  private boolean         usarAliasParaRecordSet=true;

  public CampoLinhaTCOut(String nome,String alias,int iniCol,int fimCol)
  {
    this.nome=nome;
    this.alias=alias;
    this.fimCol=fimCol; 
    this.iniCol=iniCol;
    if (iniCol<1) throw new IllegalArgumentException("iniCol deve ser >=1");
    if (fimCol<iniCol) throw new IllegalArgumentException("fimCol deve ser >=iniCol");
    // The width counts both ends, so iniCol 5 and fimCol 9 give 5 positions.
    this.tamanho=fimCol-iniCol+1;
    // By default a null field prints the marker fitted to the field width by fixaTamanho.
    this.valorQuandoNull=UtilitariosStrings.fixaTamanho("*NULO*",tamanho);
  }

  public String getNome() {return nome;}
  public String getAlias() {return alias;}
  public CampoLinhaTCOut setUsarAliasParaRecordSet(boolean usarAliasParaRecordSet) {this.usarAliasParaRecordSet=usarAliasParaRecordSet;return this;}
  public boolean getUsarAliasParaRecordSet() {return usarAliasParaRecordSet;}

  public boolean isAtivo() {return ativo;}
  public CampoLinhaTCOut setAtivo(boolean ativo) {this.ativo=ativo;return this;}
  public boolean isPodeSerNull() {return podeSerNull;}
  public CampoLinhaTCOut setPodeSerNull(boolean podeSerNull) {this.podeSerNull=podeSerNull;return this;}
  public boolean ehNulo() 
  { 
    if (isConstante()) return false;
    if (conteudoNulo) return true;
    return false;
  }

  public String getValorQuandoNull() {return valorQuandoNull;}
  public CampoLinhaTCOut setConteudoQuandoNull(String valorQuandoNull) 
  {
    // A replacement must match the width exactly, so that null output keeps the columns aligned.
    if (valorQuandoNull.length()!=tamanho)
       throw new IllegalArgumentException("valor Quando NULL para o campo ["+nome+"] deve ter "+tamanho+" posições. Apresentado ["+valorQuandoNull+"]");
    this.valorQuandoNull=valorQuandoNull;
    return this;
  }

  public Object getConteudoConstante() { return conteudoConstante;}
  public CampoLinhaTCOut setConteudoConstante(Object conteudoConstante) 
  { 
    this.conteudoConstante=conteudoConstante; 
    return this;
  }
  /**
   * Any non-null constant makes the field constant, so content set later is ignored by getConteudo
   * and ehNulo.
   */
  public boolean isConstante() { if (conteudoConstante!=null) return true; return false;}
  public int getIniCol() {return iniCol;}
  public int getFimCol() {return fimCol;}
  public CampoLinhaTCOut limpaConteudo() {setConteudoEfetivamente(null); return this;}
  public final Object getConteudo(){return (conteudoConstante!=null)?conteudoConstante:conteudo;}
  public final void setConteudo(Object conteudo) 
  { 
      // The content is stored before the hook runs; a value the hook rejects by throwing gives
      // way to the previous content.
      Object conteudoAnterior = this.conteudo;
      setConteudoEfetivamente(conteudo);
      try
      {
        procedimentosAposSetConteudo(conteudo);
      }
      catch (RuntimeException e)
      {
        setConteudoEfetivamente(conteudoAnterior);
        throw e;
      }
  }
  /**
   * This is the only writer of conteudo and conteudoNulo, so the two stay consistent.
   * limpaConteudo and the rollback call it directly, which skips the hook.
   */
  protected final void setConteudoEfetivamente(Object conteudo) 
  { 
      this.conteudo=conteudo;
      this.conteudoNulo=(conteudo==null);
  }
  protected abstract void procedimentosAposSetConteudo(Object newValue); //new value PODE SER NULL
  public abstract String getConteudoPreenchido();
  public int getTamanho() {return tamanho;}
  public void reset() { }

  public String toString()
  {
    return ""+nome+"["+iniCol+":"+fimCol+" = "+(fimCol-iniCol+1)+"]";
  }

  protected boolean aliasDeveSerUsadoParaConsultaRecordSet() {return true;}

}
