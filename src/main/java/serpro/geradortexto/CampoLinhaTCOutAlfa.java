/*
 * Alphanumeric field whose hook accepts only String content, so any other type makes setConteudo
 * throw and restore the earlier value. Output is the text padded with spaces to the field width on
 * the side opposite the alignment, which defaults to left. Null content gives the null
 * placeholder, and text longer than the width is rejected.
 */
package serpro.geradortexto;

import serpro.util.UtilitariosStrings;

public class CampoLinhaTCOutAlfa extends CampoLinhaTCOut
{
  private UtilitariosStrings.TipoAbordagemString tipoAlinhamento=UtilitariosStrings.TipoAbordagemString.ESQUERDA;
  public CampoLinhaTCOutAlfa(String nome,String alias,int iniCol,int fimCol)
  {
     super(nome,alias,iniCol,fimCol);
  }
  public UtilitariosStrings.TipoAbordagemString getTipoAlinhamento() {return tipoAlinhamento;}
  public void setTipoAlinhamento(UtilitariosStrings.TipoAbordagemString tipoAlinhamento) {this.tipoAlinhamento = tipoAlinhamento;}
  public String getConteudoPreenchido()
  {
    if (getConteudo()==null)
      return getValorQuandoNull();
    String result=getConteudoFormatado();

    // Too-long text is never cut short. For example, "ABCDEF" in a 5-position field throws an
    // error naming the field.
    if (result.length()>getTamanho())
    {
       throw new RuntimeException(this+":Tamanho para o campo ["+getNome()+"] ultrapassa ["+getTamanho()+" caracteres]: conteúdo: ["+result+"]");
    } else if (result.length() < getTamanho())
    {
       result=UtilitariosStrings.fixaTamanho(result,getTamanho(),' ',tipoAlinhamento.getOposto(),""); //preenche com espaços do lado oposto ao alinhamento
    }
    return result;
  }
  protected String getConteudoFormatado() 
  { 
      if (getConteudo()==null)
         return getValorQuandoNull();
      // Subclasses can override this to format the content; here the String is returned unchanged.
      return (String)getConteudo();
  }
  
  public void procedimentosAposSetConteudo(Object newValue)
  {
     // Null passes so that the field can be cleared.
     if (newValue!=null)
     {  
        if (!(newValue instanceof String))
           throw new IllegalArgumentException(this+":Tipo "+newValue.getClass().getSimpleName()+" não aceito");
     }
  }
}
