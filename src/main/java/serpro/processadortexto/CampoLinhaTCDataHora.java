package serpro.processadortexto;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import serpro.processadortexto.ExcecaoInterpretacao.TipoExcecao;
import serpro.util.date.AnoMes;
import serpro.util.date.AnoMesFormatException;
import serpro.util.date.DateUtil;
import serpro.util.date.SimpleCalendar;
import serpro.util.sgbd.FuncoesSGBD;
import serpro.util.sgbd.TabelaSGBD;

/**
 * Campo de Data/Hora.
 * Usa internamente a classe SimpleCalendar para representação de datas.
 * @see serpro.util.date.SimpleCalendar
 */
public class CampoLinhaTCDataHora extends CampoLinhaTextoContiguo {

	/**
	 * This formatter and the calendar below are static, so every instance of this field shares the
	 * same objects.
	 */
	protected static final SimpleDateFormat formatoDataPadrao = new SimpleDateFormat("dd/MM/yyyy");
	protected static final GregorianCalendar calendarPadrao = new SimpleCalendar();
	/**
	 * Usado para definir a "data de hoje" que será usada para certas validações deste campo.
	 * @see setDataHoje
	 */
	protected static Date dataParaConsiderarHoje = null;
	/**
	 * Prefix placed before the bracketed value in the error or warning raised when the content is
	 * after dataParaConsiderarHoje.
	 */
	protected static String textoErroDataFutura = "";

	/**
	 * Serve para o usuário indicar qual será a "data de hoje" para uso em certas validações deste campo.<br>
	 * Exemplo: se o usuário fixar essa data de "hoje" para o dia 10/02/2005 14:38, e houver um campo que NÃO pode
	 * conter datas posteriores a hoje, então o campo perguntará se data/hora "futura" à "dataParaConsiderarHoje" e
	 * dará erro apenas se conteúdo do campo for superior a '10/02/2005 14:38'.
	 * @param dataHoje Data/hora considerada "hoje". Pode ser null, para anular a consideração deste valor
	 * @param textoErroDataFuturaParam Diz qual o texto que deve preceder a mensagem de erro na ocorrência de data futura
	 */
	public static void setDataHoje(Date dataHoje, String textoErroDataFuturaParam) {
		// Static state: the "today" date and the error prefix apply to every date field in the
		// process until they are set again.
		CampoLinhaTCDataHora.dataParaConsiderarHoje = dataHoje;
		CampoLinhaTCDataHora.textoErroDataFutura = textoErroDataFuturaParam;
	}
	
	/**
	 * Usado para definir a "data de hoje" que será usada para certas validações deste campo. Se não usar {@link setDataHoje}, então
	 * será usado a data atual para as verificações feitas contra a data atual.<br>
	 * @see setDataHoje
	 */
	public static Date getDataHoje() {
		return CampoLinhaTCDataHora.dataParaConsiderarHoje;
	}

	/**
	 * Usado para não aceitar datas futuras em relação a "hoje"
	 */
	protected boolean aceitaDataFutura = true;
    private AvisoInterpretacao.TipoSeveridade severidadeCasoAcontecaDataFutura = null;

    /**
     * Define se este campo aceita "data futura" em relação a "hoje".<br>
     * Se severidadeAvisoCasoAconteca for null, data futura gera erro; senão, apenas aviso será gerado.<br>
     * @param aceitaDataFutura Indica se este campo deve aceitar ou não data futura
     * @param severidadeAvisoCasoAconteca A severidade do aviso gerado pela data futura (null: gera erro)
     * @see setDataHoje
     */
	public void setAceitaDataFutura(boolean aceitaDataFutura, AvisoInterpretacao.TipoSeveridade severidadeAvisoCasoAconteca){
		this.aceitaDataFutura = aceitaDataFutura;
		this.severidadeCasoAcontecaDataFutura = severidadeAvisoCasoAconteca;
	}

	public boolean getAceitaDataFutura() { return aceitaDataFutura; }

    /**
     * Indica se mensagens de erros estão detalhadas ou não (ou seja, se são simples "Conteúdo inválido" ou
     * "mês inválido pos[X] [CONTEUDO]", onde X é a posição inicial de conteúdo do mês dentro da string de conteúdo do campo).
     * OBS: mensagem detalhada é útil para facilitar depuração de erros do campo, mas não serve para retornar ao usuário.
     */
    private boolean mensagensErroDetalhadas = false;

	public void setMensagensErroDetalhadas(boolean mensagensErroDetalhadas) {
		this.mensagensErroDetalhadas = mensagensErroDetalhadas;
	}
    
    public boolean isMensagensErroDetalhadas() {
		return mensagensErroDetalhadas;
	}
    
    private AvisoInterpretacao.TipoSeveridade severidadeParaDataExtrema = AvisoInterpretacao.TipoSeveridade.SEV_MEDIA;
    
    /**
     * Define a severidade que deve ter o aviso de data extrema (ano fora de 1900 a 2150).
     * Default: SEV_MEDIA
     * Se passar valor null em severidadeAvisoCasoAconteca, então não gera avisos nesses casos, e sim erro de interpretação.
     * @param severidadeAvisoCasoAconteca A severidade do aviso gerado em caso de data extrema
     */
    public void setSeveridadeDataExtrema(
    		AvisoInterpretacao.TipoSeveridade severidadeAvisoCasoAconteca){
    	this.severidadeParaDataExtrema = severidadeAvisoCasoAconteca;
    }
    
    public AvisoInterpretacao.TipoSeveridade getSeveridadeDataExtrema(){
    	return severidadeParaDataExtrema;
    }

	/**
	 * @param janelaSeculo_ limite para definição do século dos anos com formato yy
	 */
	public CampoLinhaTCDataHora(String nomeAmigavel, String nome, int colIni, int colFim,
			String formatoEntrada, int janelaSeculo_) {
		// The order matters: super sets colIni/colFim, which setFormatoEntrada checks the length
		// against, and setFormatoSaidaPadrao then reads formatoEntrada.
		super(nomeAmigavel, nome, colIni, colFim);
		setFormatoEntrada(formatoEntrada);
		setFormatoSaidaPadrao();
		this.janelaSeculo = janelaSeculo_;
	}

	public CampoLinhaTCDataHora(String nomeAmigavel, String nome, int colIni, int colFim,
			String formatoEntrada) {
		// Default window 70: "69" becomes 2069 and "70" becomes 1970.
		this(nomeAmigavel, nome, colIni, colFim, formatoEntrada, 70);
	}

	protected String formatoEntrada;
	protected Date valor, valorAoFalhar;

	/**
	 * Dado usado para definição do século dos anos com formato yy<br>
	 * Exemplo: se janelaSeculo = 70, então 69=2069 e 70=1970; se janelaSeculo = 0, então tudo será 19yy; se janelaSeculo = 100, tudo será 20yy
	 */
	protected int janelaSeculo;

	public void setPodeFalhar(boolean b, Date valorAoFalhar, AvisoInterpretacao.TipoSeveridade severidadeAvisoGerado) {
		super.setPodeFalhar(b, severidadeAvisoGerado);
		this.valorAoFalhar = valorAoFalhar;
	}

	public String getFormatoEntrada(){
		return formatoEntrada;
	}

	/**
	 * @param fEntrada formato com os componentes yyyy ou yy, MM, dd, hh ou HH, mm e ss;
	 * <b>qualquer outro caractere será IGNORADO na extração do campo</b><p>
	 * Exemplo de formatoEntrada:<br>
	 * <ul>
	 * <li> hh:mm:ss -> sequência de hora minuto e segundo (geralmente separados por ':')</li>
	 * <li> yyyyMM ou MMyy ou MMyyyy -> período</li>
	 * <li> hh/mm/ss dd/MM/yyyy -> data/hora</li>
	 * </ul>
	 */
	public void setFormatoEntrada(String fEntrada){
		// Component positions found in the format are used directly as offsets into the field
		// content, so the format must be exactly as wide as the column. For example, colIni 1 and
		// colFim 8 need an 8-character format such as "yyyyMMdd".
		if (fEntrada.length() != (colFim - colIni) + 1)
			throw new RuntimeException("formatoEntrada \"" + fEntrada + "\" deve ter " + ((colFim - colIni) + 1) + " caracteres (conforme ColIni e ColFim especificados)");
		this.formatoEntrada = fEntrada;
	}

	private SimpleDateFormat formatoSaida = new SimpleDateFormat("yyyyMMddhhmmss");
	/**
	 * Diz qual será o formato para apresentação padrão do campo (ASCII), ao chamar
	 * a função asString().
	 * Mais informações sobre o formatoSaida, @see java.text.SimpleDateFormat ,
	 * para mais informações sobre como formatar corretamente.
	 */
	public void setFormatoSaida(SimpleDateFormat formatoSaida){
		this.formatoSaida = formatoSaida;
	}

	public SimpleDateFormat getFormatoSaida(){
		return this.formatoSaida;
	}

	/**
	 * Funciona apenas se a formatoEntrada for um pattern válido p/ java.text.SimpleDateFormat .<br>
	 * Serve para facilitar a definição do formato de saída, where applicable
	 */
	public void setFormatoSaidaPadrao() {
		// The output pattern is the input pattern with every '?' turned into a space, and "hh"
		// into "HH", since both are read as 0 to 23. SimpleDateFormat throws
		// IllegalArgumentException if what remains is not a valid pattern.
		setFormatoSaida(new SimpleDateFormat(formatoEntrada.replace('?', ' ').replace('h', 'H')));
	}

	/**
	 * Sobrecarga do extraiCampo para reinicializar o valor do campo
	 */
	protected String extraiCampo(String linha) throws ExcecaoInterpretacao {
		// Resets the value before each extraction so a failed line never keeps the previous line's
		// date. With podeFalhar, valorAoFalhar is what remains if interpretation fails.
		valor = (podeFalhar ? valorAoFalhar : null);
		return super.extraiCampo(linha);
	}

	private final String strAgrupamento = "Data/Hora/Período informado é inválido";
    public void doInterpretaCampo(String linha, String conteudoCampo)
	       throws ExcecaoInterpretacao {
		
		boolean temDia = false;
		boolean temMes = false;
		boolean temHora = false;
		boolean temMinuto = false;
		boolean temSegundo = false;
		
    	// procura componentes do formato (y, M, d, h, m, s) - calcula valores de cada um deles
    	// verifica se String representa uma data válida, através do formato especificado em formatoEntrada
    	int y=1970, M=0, d=0, h=0, m=0, s=0;
		
    	int p;
    	// "yyyy" is searched before "yy" because "yy" also matches inside "yyyy" and would read
    	// only its first two digits.
    	p = formatoEntrada.indexOf("yyyy");
    	if (p >= 0) {
	    	try {
	    		y = Integer.valueOf(conteudoCampo.substring(p, p+4));
	    	} catch (NumberFormatException e) {
	    		throw new ErroInterpretacao( (mensagensErroDetalhadas ? "ano inválido pos["+(p+1)+"] ["+conteudoCampo+"]" : "Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]"),
	    			                     TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this );}
    	} else {
	    	p = formatoEntrada.indexOf("yy");
	    	if (p >= 0) {
		    	try {
		    		y = Integer.valueOf(conteudoCampo.substring(p, p+2));
					// Two-digit years at or above janelaSeculo fall in the 1900s, the rest in the
					// 2000s. With window 70, "85" gives 1985 and "05" gives 2005.
					y += (y >= janelaSeculo ? 1900 : 2000);
		    	} catch (NumberFormatException e) {
		    		throw new ErroInterpretacao( (mensagensErroDetalhadas ? "ano inválido pos["+(p+1)+"] ["+conteudoCampo+"]" : "Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]"),
		    			                     TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this );}
	    	}
    	}
    	// A format with no year component, such as "hh:mm:ss", keeps y at 1970, as SimpleDateFormat
    	// does, so it passes this check.
    	if ((y < 1900) || (y > 2150)) {
    		// ano extremo: gera aviso, ou erro se não houver severidade definida
    		String strErro = (mensagensErroDetalhadas ?
    				              ("ano inválido ("+y+" não está entre 1900 e 2150)") :
    				              ("Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]")
    				          );
    		// With a severity set, the out-of-range year only produces a warning and parsing
    		// continues with that year.
    		if (severidadeParaDataExtrema != null) {
    			adicionaAviso(new AvisoInterpretacao(strErro, TipoExcecao.CONTEUDO_CAMPO, severidadeParaDataExtrema, strAgrupamento, this));
    		} else {
    			throw new ErroInterpretacao(strErro, TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this);
    		}
    	}
    	
    	// indexOf is case-sensitive, so "MM" (month) and "mm" (minutes) never match each other. A
    	// missing month means January.
    	if ((p = formatoEntrada.indexOf("MM")) < 0){M = 0;} else {
	    	try {
	    		temMes = true;
	    		M = Integer.valueOf(conteudoCampo.substring(p, p+2));
	    		// Values outside 1 to 12 are rethrown as NumberFormatException so they reach the
	    		// same error message as non-numeric text.
	    		if ((M <= 0) || (M >= 13))
	    			throw new java.lang.NumberFormatException();
	    		// Calendar months are zero-based: "03" is stored as 2.
	    		M--;
	    	} catch (NumberFormatException e) {
	    		throw new ErroInterpretacao( (mensagensErroDetalhadas ? "mês inválido pos["+(p+1)+"] ["+conteudoCampo+"]" : "Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]"),
	    			                     TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this );}
    	}
    	// A missing day means day 1, so a period such as "yyyyMM" resolves to the first day of the
    	// month.
    	if ((p = formatoEntrada.indexOf("dd")) < 0){d = 1;} else {
	    	try {
	    		temDia = true;
	    		d = Integer.valueOf(conteudoCampo.substring(p, p+2));
	    		// The day is checked against the last day of month M + 1 of year y, as given by
	    		// DateUtil.
	    		if ((d <= 0) || (d > DateUtil.ultimoDiaDoMes(new AnoMes(y, M + 1))))
	    			throw new java.lang.NumberFormatException();
	    	} catch (NumberFormatException e) {
	    		throw new ErroInterpretacao( (mensagensErroDetalhadas ? "dia inválido pos["+(p+1)+"] ["+conteudoCampo+"]" : "Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]"),
	    			                     TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this );
	    	} catch (AnoMesFormatException e) {
		    	// In this case the day read from the content is discarded and not validated.
		    	d=1; // ano/mês não aceito por AnoMes: assume o dia 1
	    	}
    	}

    	// Both "hh" and "HH" are read here as 0 to 23, unlike SimpleDateFormat, where "hh" means 1
    	// to 12.
    	p = formatoEntrada.indexOf("hh");
    	if (p < 0)
    		p = formatoEntrada.indexOf("HH");

    	if (p < 0){h = 0;} else {
	    	try {
	    		temHora = true;
	    		h = Integer.valueOf(conteudoCampo.substring(p, p+2));
	    		if ((h < 0) || (h > 23))
	    			throw new java.lang.NumberFormatException();
	    	} catch (NumberFormatException e) {
	    		throw new ErroInterpretacao( (mensagensErroDetalhadas ? "hora inválida pos["+(p+1)+"] ["+conteudoCampo+"]" : "Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]"),
	    			                     TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this );
	    	}
    	}
    	if ((p = formatoEntrada.indexOf("mm")) < 0){m = 0;} else {
	    	try {
	    		temMinuto = true;
	    		m = Integer.valueOf(conteudoCampo.substring(p, p+2));
	    		if ((m < 0) || (m > 59))
	    			throw new java.lang.NumberFormatException();
	    	} catch (NumberFormatException e) {
	    		throw new ErroInterpretacao( (mensagensErroDetalhadas ? "minutos inválidos pos["+(p+1)+"] ["+conteudoCampo+"]" : "Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]"),
	    			                     TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this );
	    	}
    	}
    	if ((p = formatoEntrada.indexOf("ss")) < 0){s = 0;} else {
	    	try {
	    		temSegundo = true;
	    		s = Integer.valueOf(conteudoCampo.substring(p, p+2));
	    		if ((s < 0) || (s > 59))
	    			throw new java.lang.NumberFormatException();
	    	} catch (NumberFormatException e) {
	    		throw new ErroInterpretacao( (mensagensErroDetalhadas ? "segundos inválidos pos["+(p+1)+"] ["+conteudoCampo+"]" : "Conteúdo inválido ["+(conteudoCampo.trim().equals("") ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS : conteudoCampo)+"]"),
	    			                     TipoExcecao.CONTEUDO_CAMPO, strAgrupamento, this );
	    	}
    	}
    	valor = (new SimpleCalendar(y, M, d, h, m, s)).getTime();
    	// Cleared only after every component has been validated. Any error thrown above leaves the
    	// state set during extraction.
    	valorNulo = false;

    	if (!aceitaDataFutura) {
    		// Missing components take their earliest value, so a period counts as its first
    		// instant when compared.
    		Date dt = (new SimpleCalendar(y, temMes ? M : 0, temDia ? d : 1, temHora ? h : 0, temMinuto ? m : 0, temSegundo ? s : 0)).getTime();
    		// This comparison only runs when setDataHoje was given a non-null date.
    		if (
    			(dataParaConsiderarHoje != null) && 
    			(dt.after(dataParaConsiderarHoje))
    		   ) {
    			// The message shows only the day, month and year parts that the input format has.
    			String strErro = textoErroDataFutura + "[" + this.asString(new SimpleDateFormat((temDia ? "dd/" : "")+(temMes ? "MM/" : "")+"yyyy"))+"]";
    			// A null severity makes a future date an error. Otherwise a warning is added and
    			// the system-date check below still runs.
    			if (severidadeCasoAcontecaDataFutura == null) {
    				throw new ErroInterpretacao( strErro,
        			                    TipoExcecao.CONTEUDO_CAMPO, "Data/Hora/Período no futuro", this );
    			}
    			adicionaAviso(new AvisoInterpretacao( strErro,
    			                     TipoExcecao.CONTEUDO_CAMPO, 
    			                     severidadeCasoAcontecaDataFutura,
    			                     "Data/Hora/Período no futuro", this ));
    		} 
	   		// independente de dataParaConsiderarHoje (caso anterior), compara também com a data atual do sistema.
	   		// ps: a mesma variável severidadeCasoAcontecaDataFutura também manda naquele caso, pois afinal é a mesma coisa.
   			Date dtHoje = (new SimpleCalendar()).getTime();
	   		// Both checks run independently, so a date after both references produces two
	   		// warnings.
	   		if (dt.after(dtHoje)) {
    			String strErro = "Conteúdo no futuro: ["+(this.asString(new SimpleDateFormat((temDia ? "dd/" : "")+(temMes ? "MM/" : "")+"yyyy")))+"] é superior a hoje "+
   		                "["+(new SimpleDateFormat("dd/MM/yyyy").format(dtHoje))+"]";
    			if (severidadeCasoAcontecaDataFutura == null) {
    				throw new ErroInterpretacao( strErro,
        			                    TipoExcecao.CONTEUDO_CAMPO, "Data/Hora/Período no futuro", this );
    			}
    			adicionaAviso(new AvisoInterpretacao( strErro,
    			                     TipoExcecao.CONTEUDO_CAMPO, 
    			                     severidadeCasoAcontecaDataFutura,
    			                     "Data/Hora/Período no futuro", this ));
   			}
	    }
    }

    /**
     * Monta string com conteúdo do campo na saída conforme formato
     * @param formato
     * @return a string com conteúdo do campo na saída conforme formato (vide setFormatoSaida())
     */
    public String asString(SimpleDateFormat formato){
    	// An empty field formats as "".
    	return (valorNulo ? "" : formato.format(valor));
    }

    /**
     * Monta string com conteúdo do campo na saída conforme formato padrão de saída setFormatoSaida
     * @return a string com conteúdo do campo na saída conforme formato padrão de saída setFormatoSaida
     * @see java.text.SimpleDateFormat
     */
	public String asString() {
		return this.asString(formatoSaida);
	}

    public String asSQLString() {
        return asSQLString(true);
    }

    public String asStringParaArqTXT(){
    	if (valorNulo)
    		return "";
    	else
    		return formatoSaida.format(valor);
    }

	/**
	 * @param comHora Se true, inclui componente de hora. Se false, a hora NÃO é inserida no comando SQL, e as outras componentes (mês, dia, etc.) permanecem as mesmas
	 * @return a data convertida em comando SQL para gravação no DB
	 */
	public String asSQLString(boolean comHora) {
    	// null is passed when the field is empty.
    	return FuncoesSGBD.getDefaultInstance().cmdData(( valorNulo ? null : valor),
    			                                        comHora);
    }

	/**
	 * Obtém a data do campo na forma numérica (no formato AAAAMM)
	 * 
	 * @return o valor correspondente à data (AAAAMM)
	 * @see #asAnoMes
	 */
	public long asAAAAMM() {
        // An empty field yields 0.
        if (valorNulo)
            return 0;
        GregorianCalendar gcDate = new SimpleCalendar(this.valor);
       	// For example, year 1999 with month index 2 gives 2 + 1 + 1999 * 100 = 199903.
       	return gcDate.get(Calendar.MONTH) + 1 + gcDate.get(Calendar.YEAR) * 100;
    }
	
	/**
	 * Obtém a data do campo na forma de objeto AnoMes
	 * 
	 * @return O valor correspondente à data
	 * @see #asAAAAMM
	 */
	public AnoMes asAnoMes()
	{
		if( valorNulo )
            return null;
        GregorianCalendar gcDate = new SimpleCalendar( this.valor );
        return new AnoMes( gcDate.get(Calendar.YEAR), gcDate.get(Calendar.MONTH) + 1);
	}

    /**
     * Obtém a data do campo na forma string para comando sql:<p>
     * Função arredonda AAAAMM
     * @return a representação da data
     */
    public String asSQLStringAAAAMM() {
        if (valorNulo)
            return "";

        return FuncoesSGBD.getDefaultInstance().cmdRound(asAAAAMM(), 0);
    }

    /**
     * Obtém um objeto Date com o conteúdo do campo.
     * @return o valor correspondente à data
     */
    public java.util.Date asDate() {
        // An empty field returns the epoch Date(0), not null.
        return (valorNulo ? new java.util.Date(0) : valor);
    }
    
    public void colocaNoParametro(PreparedStatement prepRecSet, int noParam)
            throws java.sql.SQLException {

        if (valorNulo) {
            prepRecSet.setNull(noParam, Types.TIMESTAMP);
        } else {
            // The Timestamp is written using calendarPadrao.
            prepRecSet.setTimestamp(noParam, new Timestamp(valor.getTime()),
                    calendarPadrao);
        }
    }
    
    public void limpa() {
    	super.limpa();
    	// After limpa the value is the epoch rather than null.
    	valor = new Date(0);
    }

	public void setValorCampoSGBD(TabelaSGBD.CampoTabelaSGBD campoSGBD) throws SQLException {

		// The null check also covers podeFalhar with a null valorAoFalhar.
		if (!valorNulo && valor != null) {
			campoSGBD.setDate_Gregorian(valor);
		}
		else
			campoSGBD.setNull();
	}
	
	public boolean valorIgual(CampoLinha campoParaCompararValor) {
		
		// Two empty fields are equal whatever their stored dates. Otherwise both must be non-empty
		// and hold the same instant. Any other field type is never equal.
		if (	
				(campoParaCompararValor instanceof CampoLinhaTCDataHora) &&
				(
					valorNulo == campoParaCompararValor.valorNulo
					&&
					(
						valorNulo || valor.equals(((CampoLinhaTCDataHora) campoParaCompararValor).valor)
					)
				)
		   ) {
			return true;
		}
		
		return false;
	}
}
