package serpro.geradortexto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cada linha de um arquivo TXT comum é formada por vários campos.
 */
public class EspecificacaoLinhaTC {
    /**
     * Ctrl-Z (char 26), appended by getLinhaComEOF after the line terminator to mark the end of
     * the file.
     */
    private static final char CHAR_EOF = (char) 26;

	private final List<CampoLinhaTCOut> campos;
    /**
     * CR LF by default, the line end that StringBufferForFileChannel reads. The CR value writes
     * only '\n' (char 10), as its enum comment says.
     */
    private TipoFimLinha tipoFimLinha = TipoFimLinha.CR_LF;
    private final int tamanho;
    private boolean verificacaoEfetuada = false;
	private final Map<String, CampoLinhaTCOut> mapNomesCampos = new HashMap<String, CampoLinhaTCOut>(); 
	private final Map<String, CampoLinhaTCOut> mapAliasCampos = new HashMap<String, CampoLinhaTCOut>();
	private final String nome;
	private StringBuilder errosConteudo = new StringBuilder();

    public EspecificacaoLinhaTC(String nome, int tamanho) {
    	this.nome = nome;
        this.tamanho = tamanho;
        this.campos = new ArrayList<CampoLinhaTCOut>();
    }
    
    /**
     * limpa o conteúdo de todos os campos da linha, deixando todos como null
     */
    public void limpaConteudo(){
    	for (CampoLinhaTCOut c : this.campos){
    		c.limpaConteudo();
    	}
    }
    
    /**
     * deixa as linhas como novas: campo ativo, inclremental gerando a partir do valor inicial,
	 * limpa o conteúdo não constante (valor constante prevalece)
     */
    public void reset(){
    	for (CampoLinhaTCOut c : this.campos){
    		c.reset();
    	}
    }
    
    /**
     * retorna a linha, e reseta todos os campos ( o conteúdo deles )
     */
    public String getLinha(){
        // The structure check runs only once until adicionaCampo adds a field. It also sorts
        // campos by start column, which the appending loop below relies on to write fields in
        // column order.
        if (!this.verificacaoEfetuada){
        	this.verificaEstrutura();
        }
        // Throws before anything is built if an active not-null field is empty.
        this.verificaConteudo();
    	StringBuilder result = new StringBuilder();
    	try {
    		for (CampoLinhaTCOut c : this.campos){
    			if (c.isAtivo()){
    				result.append(c.getConteudoPreenchido());
    			}
    		}
    		// Each active field's filled content must be exactly its column width, or the total
    		// will differ from tamanho.
    		if (result.length() != this.tamanho){
    			throw new RuntimeException(this.nome + " Erro interno, pois linha retornada não tem tem "+this.tamanho+" caracteres. [" + result.toString() + "]");
    		}
    		switch (this.tipoFimLinha){
			    case CR_LF:
		    		result.append('\r').append('\n');
				    break;
			    case CR:
		    		result.append('\n');
				    break;
				default:
			    	break;
    		}
    	} catch (Exception e){
    		// Every failure, including the length check above, is rethrown with the line name.
    		throw new RuntimeException("erro em "+ this.nome, e);
    	}
    	// Content is cleared after each line, so every call needs fresh values; fields left unset
    	// come out as their null filler in the next line.
    	this.limpaConteudo();
        return result.toString();
    }
    
    /**
     * a linha retornada é acrescida de um caracter de final de linha
     * (representando EOF),
     * obtido com o código 26 ( CTE-Z ).
     */
    public String getLinhaComEOF(){
    	// The EOF char follows the line terminator, so it ends up after '\n' or "\r\n".
    	return this.getLinha()+CHAR_EOF;
    }
    
    /**
     * verifica se os campos tem conteúdo plausível:
     * os campos ativos que devem ser diferentes de null e estão null são reportados.
     * @throw RunTimeException se o campo deveria estar preenchido e não está
     */
    private void verificaConteudo(){
    	// The buffer is reused, so it is emptied before each check.
    	errosConteudo.setLength(0);
    	for (CampoLinhaTCOut c : this.campos){
    		if (c.isAtivo() && !c.isPodeSerNull() && c.ehNulo() ){
    			errosConteudo.append(this.nome + ", campo " + c + ", apesar de ser not null, teve seu conteúdo=null ")
    			             .append('\n');
    		}
    	}
    	if (errosConteudo.length()>0){
    		throw new RuntimeException(errosConteudo.toString());
    	}
    }

    /**
     * adiciona o campo a layout existente
     * @param campo a ser adicionado
     */
    public void adicionaCampo(CampoLinhaTCOut campo){
    	this.campos.add(campo);
    	// Keys are upper-cased, so name and alias lookups ignore case. A duplicate name or alias
    	// replaces the map entry, but both fields stay in the list.
    	this.mapNomesCampos.put(campo.getNome().toUpperCase(), campo);
    	this.mapAliasCampos.put(campo.getAlias().toUpperCase(), campo);
    	// Forces getLinha to re-sort and re-check the layout.
    	this.verificacaoEfetuada = false;
    }
    
    public static enum TipoFimLinha {
    	CR_LF,	// char 13 + char 10. Padrão windows
    	CR,		// char 10. Padrão linux/unix
    	NENHUM	// nenhum caractere em especial como final de linha
    }
    
    private void verificaEstrutura(){
    	//1a passada: confere colunas sobrepostas e colunas missing
    	Collections.sort(
    		this.campos
	    	, new Comparator<CampoLinhaTCOut>(){
	    		public int compare(CampoLinhaTCOut o1, CampoLinhaTCOut o2) {
	    			return o1.getIniCol() - o2.getIniCol();
	    		}
	    	}
    	);
    	// One flag per column. Index = column - 1.
    	boolean[] colunasOk = new boolean[this.tamanho]; 
    	for (CampoLinhaTCOut c : this.campos){
    		if (!c.isAtivo()){
    			continue;
    		}
    		// Columns are 1-based and inclusive: a field at 11..19 marks indices 10 to 18.
    		for (int j=c.getIniCol()-1; j<c.getFimCol(); j++){
    			// Checked before indexing so an oversized field reports its name instead of going
    			// out of bounds.
    			if (j >= this.tamanho){
    				throw new RuntimeException(this.nome+" campo "+ c.getNome()+" extrapola tamanho do registro ("+this.tamanho+")");
    			}
    			if (colunasOk[j]){
    				throw new RuntimeException(this.nome+" campo "+ c.getNome()+ " sobrepôs posição "+(j+1)
    					+" com outro campo\n"
    					+"Campos ativos com essa posição: "+this.camposAtivosComPosicao(j+1)
    				);
    			}
    			colunasOk[j] = true;
    		}

    	}
    	// Collects runs of unmarked columns as 1-based ranges. Unmarked indices 10..12 give "11-13
    	// ; ", and a single gap at index 10 gives "11 ; ".
    	int ultCol = -1;
    	String colunasOrfas = "";
    	int i = 0;
    	for (i=0; i<colunasOk.length; i++){
    		if (!colunasOk[i]){
    			if (ultCol<0){
	    			ultCol = i;
		    		colunasOrfas += (i+1);
    			}
    		} else {
    			if (ultCol>=0){
    				colunasOrfas += (ultCol < i-1 ? ("-"+i+" ; ") : " ; ");
    			}
    			ultCol = -1;
    		}
    	}
		// Closes a run that reaches the end of the line.
		if (ultCol>=0){
			colunasOrfas += (ultCol < i-1 ? ("-"+i+" ; ") : " ; ");
		}
    	if (!colunasOrfas.equals("")){
    		throw new RuntimeException(this.nome + " Colunas orfãs: "+colunasOrfas);
    	}
    	
    	//segunda, vê se o tamanho total do registro bate com a última posição dos campos
    	int fimColUltimoCampo = this.campos.get(this.campos.size()-1).getFimCol();
    	// This is the last field by start column, whether it is active or not.
    	if (this.tamanho != fimColUltimoCampo){
    		throw new RuntimeException(this.nome + " Tamanho de linha [tam:"+this.tamanho+"] incoerente com seus campos [tam:"+fimColUltimoCampo+"]");
    	}
    	this.verificacaoEfetuada = true;
    }
    
    /**
     * retorna quais sãos os campos aativos que usam uma determinada posição
     * @param coluna: da primeira posição em disco
     */
    protected String camposAtivosComPosicao(int coluna){
    	String result = "";
    	for (CampoLinhaTCOut c : this.campos){
    		if (!c.isAtivo()){
    			continue;
    		}
    		// Inclusive, 1-based bounds, matching getIniCol and getFimCol.
    		if ((coluna >= c.getIniCol()) && (coluna <= c.getFimCol())){
    			result += c.getNome()+"; ";
    		}
    	}
    	return result;
    }

    
    public void setTipoFimLinha(TipoFimLinha tipoFimLinha) {
        this.tipoFimLinha = tipoFimLinha;
    }


    public TipoFimLinha getTipoFimLinha() {
        return this.tipoFimLinha;
    }

    /**
     * carrega o conteúdo dos campos existentes com o conteúdo do registro
     * passado.
     * @param recordSet: já carregado, posicionado no registro a ser lido
     */
	public void setConteudoConformeRegistro(ResultSet recordSet){
    	// Cleared first, so fields not read below stay null.
    	this.limpaConteudo();
    	for (CampoLinhaTCOut c : this.campos){
    		try {
    			// Constants, and fields not bound to a result-set alias, are left untouched.
    			if (!c.isConstante() && c.aliasDeveSerUsadoParaConsultaRecordSet() && c.getUsarAliasParaRecordSet()){
    				c.setConteudo(recordSet.getObject(c.getAlias()));
    			}
			} catch (SQLException e) {
				// Any SQLException is reported as a missing alias, and the cause is not attached.
				throw new RuntimeException(this.nome+" campo "+c+" não achou o alias ["+c.getAlias()+"] no recordset passado");
			}
    	}
    }
    
    /**
     * @param nome do CampoCobol de saída da linha
     * @return o campo encontrado
     */
    public CampoLinhaTCOut getCampoByName(String nome){
    	// Throws instead of returning null when the name is unknown.
    	CampoLinhaTCOut result = this.mapNomesCampos.get(nome.toUpperCase());
    	if (result == null){
    		throw new RuntimeException(this.nome+" campo de nome ["+nome+"] não encontrado");
    	}
    	return result;
    }

    /**
     * @param alias do campo a ser obtidos (tal qual seria obtido no recourd set do banco,
     * mas aqui representa o relacionamento entre o campo e a linha)
     * @return o campo enncontrado
     */
    public CampoLinhaTCOut getCampoByAlias(String alias){
    	CampoLinhaTCOut result = this.mapAliasCampos.get(alias.toUpperCase());
    	if (result == null){
    		throw new RuntimeException(this.nome+" campo de alias ["+alias+"] não encontrado");
    	}
    	return result;
    }
    
    public static void main(String[] args) {
        EspecificacaoLinhaTC linha1 = new EspecificacaoLinhaTC("temp", 41);
        linha1.adicionaCampo(new CampoLinhaTCOutNumerico("c2","c2",11,19,"000000:###"));
        linha1.adicionaCampo(new CampoLinhaTCOutAlfa("c3","c3",20,25));
        linha1.adicionaCampo(new CampoLinhaTCOutAlfa("c4","c4",26,28));
        linha1.adicionaCampo(new CampoLinhaTCOutIncremental("c5","c5",29,30,"00",2L));
        linha1.adicionaCampo(new CampoLinhaTCOutAlfa("c6","c6",31,33));
        linha1.adicionaCampo(new CampoLinhaTCOutData("c7","c7",34,41,"ddMMyyyy"));
        // c1 is added last on purpose. Sorting by start column still puts it first in the line.
        linha1.adicionaCampo(new CampoLinhaTCOutNumerico("c1","c1",1,10,"#####00000"));
        linha1.getCampoByName("c1").setConteudo(1234);
        linha1.getCampoByName("c2").setConteudo(-33.123);
        linha1.getCampoByName("c3").setConteudoQuandoNull("*null*");
        linha1.getCampoByName("c3").setConteudo("test");
        linha1.getCampoByName("c4").setConteudo("fim");
        linha1.getCampoByName("c4").setPodeSerNull(false);
        linha1.getCampoByName("c6").setConteudoConstante("CTE");
        linha1.getCampoByName("c7").setConteudo(new GregorianCalendar(2008, 0, 22).getTime());
        List<String> lista = new ArrayList<String>(4);
        lista.add(linha1.getLinha());
        System.out.print(lista.get(0));
        linha1.getCampoByName("c4").setConteudo("fi2");
        lista.add(linha1.getLinha());
        System.out.print(lista.get(1));
        linha1.getCampoByName("c4").setConteudo("fi3");
        lista.add(linha1.getLinha());
        System.out.print(lista.get(2));
        linha1.getCampoByName("c4").setConteudo("fi4");
        lista.add(linha1.getLinha());
        System.out.print(lista.get(3));
        linha1.getCampoByName("c4").setConteudo("fi5");
        // reset restarts the incremental c5 at its initial value, so the fifth line shows "02"
        // again.
        linha1.reset();
        lista.add(linha1.getLinha());
        System.out.print(lista.get(4));
        if (!lista.get(0).equals("     01234000033123test  fim02CTE22012008\r\n")){
        	throw new RuntimeException("Linha esperada difere do retornado!");
        }
        // After the first line is cleared, unset fields show the null filler. c3 uses its own null
        // text, and the constant c6 keeps "CTE".
        if (!lista.get(1).equals("*NULO*    *NULO*   *null*fi203CTE*NULO*  \r\n")){
        	throw new RuntimeException("Linha esperada difere do retornado!");
        }
        if (!lista.get(2).equals("*NULO*    *NULO*   *null*fi304CTE*NULO*  \r\n")){
        	throw new RuntimeException("Linha esperada difere do retornado!");
        }
        if (!lista.get(3).equals("*NULO*    *NULO*   *null*fi405CTE*NULO*  \r\n")){
        	throw new RuntimeException("Linha esperada difere do retornado!");
        }
        if (!lista.get(4).equals("*NULO*    *NULO*   *null*fi502CTE*NULO*  \r\n")){
        	throw new RuntimeException("Linha esperada difere do retornado!");
        }

        EspecificacaoLinhaTC linha11 = new EspecificacaoLinhaTC("temp2", 16);
        linha11.adicionaCampo(new CampoLinhaTCOutData("c1","c1",1,8,"ddMMyyyy", "yyyy-MM-dd"));
        linha11.adicionaCampo(new CampoLinhaTCOutData("c2","c2",9,16,"ddMMyyyy", "yyyyMM"));
        linha11.getCampoByName("c1").setConteudo("2008-04-22");
        ((CampoLinhaTCOutData)linha11.getCampoByName("c2")).setDiaConstante(13);
        linha11.getCampoByName("c2").setConteudo(200503);
        String l1 = linha11.getLinha();
        System.out.println(l1);
        if (!l1.equals("2204200813032005\r\n")){
        	throw new RuntimeException("Linha esperada difere do retornado!");
        }
        linha11.getCampoByName("c2").setConteudo(new GregorianCalendar(2005, 0, 3).getTime());
        l1 = linha11.getLinha();
        System.out.println(l1);
        // c1 was cleared by the previous getLinha and was not set again.
        if (!l1.equals("*NULO*  03012005\r\n")){
        	throw new RuntimeException("Linha esperada difere do retornado!");
        }
   }

	/**
	 * para obter a lista de campos e não perder referência para os seus objetos
	 */
	public List<CampoLinhaTCOut> getCampos() {
		// Returns the live list. Changes made through it bypass the name and alias maps and do not
		// force re-verification.
		return this.campos;
	}

}
