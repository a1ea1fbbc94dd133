/*
 * Builds SQL fragments as strings for the database kind chosen at construction, with a
 * process-wide default instance set through setDefaultInstance. Methods that depend on the dialect
 * switch on bancoDados and throw a RuntimeException for kinds they do not handle, which for each
 * of them includes BD_ORACLE. Quoting of text and formatting of numbers are static helpers shared
 * by the command builders.
 */
package serpro.util.sgbd;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class FuncoesSGBD{
	public static enum TipoSGBD {
		BD_INTERBASE (1),
		BD_FIREBIRD (2),
		BD_ORACLE (3),
		BD_POSTGRES(4);

		/**
		 * Numeric code for each kind, read through getcod.
		 */
		protected final int cod;
		TipoSGBD(int cod){ this.cod = cod; }
		public int getcod(){ return cod; }
	}

	protected TipoSGBD bancoDados;

	public TipoSGBD getBancoDados(){ return bancoDados; }
	
	
	protected static FuncoesSGBD defaultInstance = null;
	/**
	 * setDefaultInstance must run first; until then this throws.
	 */
	public static FuncoesSGBD getDefaultInstance(){
		if( defaultInstance == null)
			throw new RuntimeException("Nenhuma default Instance pode ser usada pq não há instâncias ainda"); 
		return defaultInstance;
	}
	/**
	 * The first call creates the instance; later calls only change its bancoDados, so every holder
	 * of the default instance sees the new kind.
	 */
	public static FuncoesSGBD setDefaultInstance(TipoSGBD bancoDados){
		if( defaultInstance == null)
			defaultInstance = new FuncoesSGBD(bancoDados); 
		else
			defaultInstance.bancoDados = bancoDados;
		return defaultInstance;
	}
	public FuncoesSGBD(TipoSGBD bancoDados){
		super();
		this.bancoDados = bancoDados;
		// A null bancoDados makes this enum switch throw NullPointerException; every current
		// constant passes.
		switch (bancoDados) {
			case BD_INTERBASE:
			case BD_FIREBIRD:
			case BD_ORACLE:
			case BD_POSTGRES:
				break;
			default :
				throw new RuntimeException("Banco de dados inesperado");
		}
	}
	
	/**
	 * Retorna comando substring de um operando passado
	 * @param operando - texto a ser feito substring
	 * @param inicio - posição de inicio do substring
	 * @param tamanho - tamanho do substring. Se passar 0, não será passado o parâmetro tamanho para o comando substring do SGBD
	 */
	public String cmdSubString(String operando, int inicio, int tamanho){
		// The start is passed as given and tamanho 0 means no length: inicio 3 with tamanho 0
		// gives "substring(x from 3)", while inicio 1 with tamanho 5 gives "substring(x for 5)".
		switch(bancoDados){
		case BD_INTERBASE:
		case BD_FIREBIRD:
		case BD_POSTGRES:
			if( ((inicio == 1) ) && (tamanho == 0))
				return operando;
			else if( ((inicio == 1) ) && (tamanho > 0))
				return "substring("+operando+" for "+tamanho+")";
			else if (((inicio != 1) ) && (tamanho == 0))
				return "substring("+operando+" from "+inicio+")";
			else
				return "substring("+operando+" from "+inicio+" for "+tamanho+")";
		default:
			throw new RuntimeException("Função não implementada ainda para esse SGBD");
		}
	}

	public String cmdLike(String operandoEsq, String operandoDir){
		return operandoEsq +" like "+formataTextoSQL(operandoDir);
	}
	/**
	 * The argument is always quoted as a text literal, e.g. abc gives " upper('abc')".
	 */
	public String cmdUpper(String operandoString){
		return " upper("+formataTextoSQL(operandoString)+")"; 
	}

	/**
	 * Single quotes are doubled inside the literal, so it's becomes 'it''s'; null yields the SQL
	 * keyword null without quotes.
	 */
	public static String formataTextoSQL(String operandoString) {
		return operandoString == null ? " null " :
			"'"+operandoString.replaceAll("'", "''")+"'"; 
	}

	public String cmdData(Date data, boolean colocarHora){
		if( data == null)
			return " null ";
		switch (bancoDados) {
		case BD_INTERBASE:
		case BD_FIREBIRD:
		case BD_POSTGRES:
			// Builds a month-first date literal cast to timestamp; without colocarHora the time
			// part is left out of the literal.
			String result =" cast('"+new SimpleDateFormat("MM/dd/yyyy").format(data);
			if( colocarHora)
				result += " "+(new SimpleDateFormat("HH:mm:ss")).format(data);
			result += "' as timestamp) ";
			return result;
		default :
			throw new RuntimeException("Função não implementada ainda para esse SGBD");
		}
	}

	public String cmdData(Date data){
		return cmdData(data, false);
	}

	public String cmdNow(){
		switch(bancoDados){
		case BD_INTERBASE:
		case BD_FIREBIRD:
		case BD_POSTGRES:
			return " CURRENT_TIMESTAMP ";
		default:
			throw new RuntimeException("Função não implementada ainda para esse SGBD");
		}
	}

	public String cmdRound(double valor, int casasDecimais){
		switch(bancoDados){
		case BD_INTERBASE:
		case BD_FIREBIRD:
		case BD_POSTGRES:
			// Example: valor 3.14159 with 2 places gives " cast(3.14 as numeric(18,2) ) "; with 0
			// places the scale is dropped, giving numeric(18).
			return " cast("+formataNumeroSQL(valor,casasDecimais)+" as numeric(18"+
					(casasDecimais > 0 ?  ","+casasDecimais : "")+") ) ";
		default:
			throw new RuntimeException("Função não implementada ainda para esse SGBD");
		}
	}

	public static String formataNumeroSQL(double nro, int casasDecimais){
		// The mask holds one zero per decimal place, e.g. 3 places give "0.000"; zero or negative
		// places give "0", which rounds to an integer.
		String strMask = "0";  
		if( casasDecimais > 0 ){
		    char[] sbuf = new char[casasDecimais];
		    Arrays.fill( sbuf, '0');  
			strMask += "."+new String(sbuf); 
		}
		return formataNumeroSQL(nro, strMask);
	}
	public static String formataNumeroSQL(double nro, String mask){
		//verificacao de limite do sql.
		if( nro >= 10E+15)
			throw new RuntimeException("formataNumeroSQL: precisão de double deve ser de no máximo 16 dígitos");
		
		// DecimalFormat follows the default locale, which may write a comma as decimal separator;
		// turning commas into dots keeps SQL syntax. The mask has no grouping, so no thousands
		// separators appear, and rounding is half-even by default.
		return new DecimalFormat(mask).format(nro).replaceAll(",", ".");
	}
}
