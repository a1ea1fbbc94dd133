package serpro.util.sgbd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import serpro.util.UtilitariosStrings;
import serpro.util.date.SimpleCalendar;

/**
 * Mapeamento/manipulação de uma tabela do SGBD, a partir de um ResultSetMetaData retornado ou,
 * de um SQL qualquer (no caso: "select * from minhatabela where 1<>1").
 */
public class TabelaSGBD {

	public enum TipoExecucao {
		NENHUMA, INSERT, UPDATE, DELETE
	}

	public enum TipoValor {
		TIPO_NULL, TIPO_STRING, TIPO_DOUBLE, TIPO_LONG, TIPO_DATE;
	}

	protected final static Calendar calendarioPadrao = SimpleCalendar.getUniqueInstance();
	protected static Logger log = null;
	protected static Level nivel;
	/**
	 * Se | true | os comando irão apenas serem logados mas não executados.
	 */
	protected static boolean naoExecutar = false;

	/**
	 * These settings are static and apply to every TabelaSGBD instance.
	 */
	public static void setLogger(Logger log, Level nivel, boolean apenasLogarExecucoes) {
		TabelaSGBD.log = log;
		naoExecutar = apenasLogarExecucoes;
		TabelaSGBD.nivel = nivel;
	};

	/**
	 * Apesar do member "psAtual" poder guardar tanto psUpdate quanto psInsert as melhorias de performace, que a otimização
	 * provê, são aplicadas apenas aos inserts. (1) Não aplique ao delete também!
	 */
	private boolean usarOtimizacaoNosInserts = true;

	public boolean getUsarOtimizacaoNosInserts() {
		return usarOtimizacaoNosInserts;
	}

	public void setUsarOtimizacaoNosInserts(boolean usarOtimizacaoNosInserts) {
		this.usarOtimizacaoNosInserts = usarOtimizacaoNosInserts;
	}

	/**
	 * CampoTabelaSGBD
	 */
	public final class CampoTabelaSGBD {
		private boolean atribuidoValor;
		protected int ordemFisica;
		private TipoValor ultTipoValor;
		private boolean autoIncremento;

		private boolean valorAtualIsNull;
		private Date valorAtualAsDate;
		private long valorAtualIncremento;
		private double valorAtualAsNumber;
		private String valorAtualAsString;
		private int tipoCampo;
		private int idxParam;

		private boolean campoPertenceChave;
		private String nome;
		private String valorCampoFixoSQL;

		CampoTabelaSGBD(TabelaSGBD tabela, String nome) {
			this.atribuidoValor = false;
			this.ordemFisica = -1;
			this.ultTipoValor = TipoValor.TIPO_NULL;
			this.campoPertenceChave = false;
			this.autoIncremento = false;
			this.valorAtualIsNull = true;
			this.valorAtualAsDate = null;
			this.valorAtualIncremento = 0;
			this.valorAtualAsNumber = 0;
			this.valorAtualAsString = null;
			this.idxParam = 0;
			this.nome = nome;
		};

		public TipoValor getUltTipoValor() {
			return ultTipoValor;
		}

		public boolean getCampoPertenceChave() {
			return campoPertenceChave;
		}

		/**
		 * Key fields make up the WHERE of the update and are kept in camposChave in addition to
		 * campos.
		 */
		public void setCampoPertenceChave(boolean campoPertenceChave) {
			this.campoPertenceChave = campoPertenceChave;
			if (campoPertenceChave)
				camposChave.add(this);
			else
				camposChave.remove(this);
		}

		public boolean isAutoIncremento() {
			return autoIncremento;
		}

		/**
		 * valorInicial is stored both as the counter and as the current number. Turning
		 * auto-increment off leaves both values untouched.
		 */
		public void setAutoIncremento(boolean autoIncremento, long valorInicial) {
			this.autoIncremento = autoIncremento;
			if (autoIncremento) {
				this.valorAtualAsNumber = valorInicial;
				this.valorAtualIncremento = valorInicial;
			}
		}

		public boolean isValorAtualNull() {
			return valorAtualIsNull;
		}

		public Date getValorAtualAsDate() {
			return valorAtualIsNull ? null : valorAtualAsDate;
		}

		public String getValorAtualAsSQLDate(boolean comHora) {
			return FuncoesSGBD.getDefaultInstance().cmdData(getValorAtualAsDate(), comHora);
		}

		public long getValorAtualIncremento() {
			return valorAtualIncremento;
		}

		public double getValorAtualAsNumber() {
			// A null value reads as 0, never as the stale number.
			return valorAtualIsNull ? 0 : valorAtualAsNumber;
		}

		public long getValorAtualAsLong() {
			return valorAtualIsNull ? 0 : (long) valorAtualAsNumber;
		}

		public String getValorAtualAsSQLNumber(int qtdDigitosDecimais) {
			return FuncoesSGBD.getDefaultInstance().cmdRound(getValorAtualAsNumber(), qtdDigitosDecimais);
		}

		public String getValorAtualAsString() {
			return valorAtualIsNull ? null : valorAtualAsString;
		}

		public String getValorAtualAsSQLString() {
			return FuncoesSGBD.formataTextoSQL(getValorAtualAsString());
		}

		public String getNome() {
			return nome;
		}

		/**
		 * fazAutoIncremento(): Se o campo for auto incremento, incremente-o e retorne true. Caso contrário, retorne false.
		 */
		protected boolean fazAutoIncremento() throws SQLException {
			if (autoIncremento) {
				setLong(++valorAtualIncremento);
				return true;
			}
			return false;
		}

		/**
		 * An Error, not an SQLException, is thrown when a field is set outside a
		 * prepareXXX()/execute() pair, or when the field is not a parameter of the current
		 * statement.
		 */
		public void setNull() throws SQLException {
			if (psAtual == null)
				throw new Error("Só se pode setar um campo entre um prepareXXX() e um execute()");
			if (idxParam <= 0)
				throw new Error("Campo [" + nome
						+ "] não pode ser utilizado no momento, para esse PrepareStatement, pois não está dentre seus parâmetros");
			psAtual.setNull(idxParam, tipoCampo);
			valorAtualIsNull = true;
			atribuidoValor = true;
			ultTipoValor = TipoValor.TIPO_NULL;
		}

		public void setDouble(double x) throws SQLException {
			if (psAtual == null)
				throw new Error("Só se pode setar um campo entre um prepareXXX() e um execute()");
			if (idxParam <= 0)
				throw new Error("Campo [" + nome
						+ "] não pode ser utilizado no momento, para esse PrepareStatement, pois não está dentre seus parâmetros");
			psAtual.setDouble(idxParam, x);
			valorAtualAsNumber = x;
			valorAtualIsNull = false;
			atribuidoValor = true;
			ultTipoValor = TipoValor.TIPO_DOUBLE;
		}

		public void setLong(long x) throws SQLException {
			if (psAtual == null)
				throw new Error("Só se pode setar um campo entre um prepareXXX() e um execute()");
			if (idxParam <= 0)
				throw new Error("Campo [" + nome
						+ "] não pode ser utilizado no momento, para esse PrepareStatement, pois não está dentre seus parâmetros");
			psAtual.setLong(idxParam, x);
			valorAtualAsNumber = x;
			valorAtualIsNull = false;
			atribuidoValor = true;
			ultTipoValor = TipoValor.TIPO_LONG;
		}

		public void setDate_Gregorian(Date dt) throws SQLException {
			if (psAtual == null)
				throw new Error("Só se pode setar um campo entre um prepareXXX() e um execute()");
			if (idxParam <= 0)
				throw new Error("Campo [" + nome
						+ "] não pode ser utilizado no momento, para esse PrepareStatement, pois não está dentre seus parâmetros");
			// The timestamp is bound using the shared calendarioPadrao. A null dt throws
			// NullPointerException.
			psAtual.setTimestamp(idxParam, new Timestamp(dt.getTime()), calendarioPadrao);
			valorAtualAsDate = dt;
			valorAtualIsNull = false;
			atribuidoValor = true;
			ultTipoValor = TipoValor.TIPO_DATE;
		}

		public void setString(String s) throws SQLException {
			if (psAtual == null)
				throw new Error("Só se pode setar um campo entre um prepareXXX() e um execute()");
			if (idxParam <= 0)
				throw new Error("Campo [" + nome
						+ "] não pode ser utilizado no momento, para esse PrepareStatement, pois não está dentre seus parâmetros");
			psAtual.setString(idxParam, s);
			valorAtualAsString = s;
			valorAtualIsNull = false;
			atribuidoValor = true;
			ultTipoValor = TipoValor.TIPO_STRING;
		}

		public void setString(String s, int limiteDeTamanho) throws SQLException {
			if (psAtual == null)
				throw new Error("Só se pode setar um campo entre um prepareXXX() e um execute()");
			if (idxParam <= 0)
				throw new Error("Campo [" + nome
						+ "] não pode ser utilizado no momento, para esse PrepareStatement, pois não está dentre seus parâmetros");
			// The text is cut to limiteDeTamanho before binding, and valorAtualAsString keeps the
			// cut text, so setaValorNovamente binds it again. A null s throws NullPointerException.
			s = s.substring(0, Math.min(s.length(), limiteDeTamanho));
			psAtual.setString(idxParam, s);
			valorAtualAsString = s;
			valorAtualIsNull = false;
			atribuidoValor = true;
			ultTipoValor = TipoValor.TIPO_STRING;
		}

		public void setCampoSQL(ICampoSQL campo) throws SQLException {
			campo.setValorCampoSGBD(this);
		}

		public void copiaValorDe(CampoTabelaSGBD origem) throws SQLException {
			// Values are copied, and if the source had been assigned they are bound again into the
			// current statement. In that case the target needs a current statement and a positive
			// idxParam. autoIncremento, tipoCampo and campoPertenceChave are not copied.
			this.valorAtualAsDate = origem.valorAtualAsDate == null ? null : (Date) origem.valorAtualAsDate.clone();
			this.valorAtualAsNumber = origem.valorAtualAsNumber;
			this.valorAtualAsString = origem.valorAtualAsString == null ? null : new String(origem.valorAtualAsString);
			this.valorAtualIsNull = origem.valorAtualIsNull;
			this.valorCampoFixoSQL = origem.valorCampoFixoSQL == null ? null : new String(origem.valorCampoFixoSQL);
			this.ultTipoValor = origem.ultTipoValor;
			atribuidoValor = origem.atribuidoValor;
			if (atribuidoValor)
				setaValorNovamente();
		}

		protected void setaValorNovamente() throws SQLException {
			switch (ultTipoValor) {
				case TIPO_NULL:
					setNull();
					break;
				case TIPO_STRING:
					setString(valorAtualAsString);
					break;
				case TIPO_DOUBLE:
					setDouble(valorAtualAsNumber);
					break;
				case TIPO_LONG:
					setLong((long) valorAtualAsNumber);
					break;
				case TIPO_DATE:
					setDate_Gregorian(valorAtualAsDate);
					break;
				default:
					// esta verificacao nunca ocorre!!
			}
		}

		/**
		 * retorna o valor que foi atribuido ao campo, como uma String.
		 */
		protected String valorToString() {
			// The fixed SQL takes precedence over any value set. This text is used only to build
			// log lines.
			if (valorCampoFixoSQL != null)
				return valorCampoFixoSQL;
			switch (ultTipoValor) {
				case TIPO_STRING:
					return getValorAtualAsSQLString();
				case TIPO_LONG:
					// LONG values are rounded to 0 decimal places and DOUBLE values to 6.
					return getValorAtualAsSQLNumber(0);
				case TIPO_DOUBLE:
					return getValorAtualAsSQLNumber(6);
				case TIPO_DATE:
					return getValorAtualAsSQLDate(true);
				case TIPO_NULL:
					return "null";
				default:
					// esta verificacao nunca ocorre!!
					return null;
			} // switch
		}

	} // Campo

	public boolean atualizacoesPendentes() {
		if (psAtual != null)
			return true;
		return false;
	}

	/**
	 * Campos
	 */
	protected final class Campos extends HashMap<String, CampoTabelaSGBD> {
		protected boolean idxParamsAcertados;

		public Campos() {
			super(10);
			idxParamsAcertados = false;
		}

		@Override
		public CampoTabelaSGBD put(String key, CampoTabelaSGBD value) {
			// Any added or replaced field invalidates the parameter indexes.
			idxParamsAcertados = false;
			return super.put(key, value);
		}

		/**
		 * ajustaIdxParams(): coloque o idxParam correto para cada campo desse HashMap.
		 */
		public void ajustaIdxParams() {
			if (idxParamsAcertados)
				return;
			// This is an identity comparison, so psAtual must already hold the statement when this
			// runs. setPsAtual() assigns it first.
			if (psAtual == psInsert) {
				if (usarOtimizacaoNosInserts) {
					int idx = 1;
					// In the optimized insert the placeholders follow the physical column order,
					// so indexes are handed out by ordemFisica. A fixed field writes its SQL
					// instead of "?", so it takes no index and gets 0. For example, columns A(1),
					// B(2, fixed) and C(3) give A index 1, B index 0 and C index 2.
					for (int i = 1; i <= size(); i++) {
						CampoTabelaSGBD c = getByOrdemFisica(i);
						if (c.valorCampoFixoSQL == null)
							c.idxParam = idx++;
						else
							c.idxParam = 0;
					}
				} else {
					// This must visit fields in the same order as the values() loops in
					// getInsertStatement(), since the "?" positions come from that order.
					int idx = 1;
					for (CampoTabelaSGBD c : values())
						if (c.valorCampoFixoSQL == null)
							c.idxParam = idx++;
						else
							c.idxParam = 0;
				}
			} else if (psAtual == psUpdate) {
				// Indexes must match getUpdateStatement(): the SET fields come first, then the key
				// fields of the WHERE. All other fields are zeroed, so setting them while an
				// update is current throws.
				int idx = 1;
				for (CampoTabelaSGBD c : campos.values())
					c.idxParam = 0;
				for (CampoTabelaSGBD c : camposUltimoUpdate)
					if (c.valorCampoFixoSQL == null)
						c.idxParam = idx++;
				for (CampoTabelaSGBD c : camposChave)
					if (c.valorCampoFixoSQL == null)
						// talvez esse campo chave tenha sido setado via SQL fixa (esoterismo sql), aí não fazer nada
						c.idxParam = idx++;
			}
			idxParamsAcertados = true;
		}

		/**
		 * getByOrdemFisica(): pega um campo pela ordem em que ele foi incluido no resultset, se a verificação
		 * getUsarOtimizacaoNosInserts() foi ativada. Utilizado basicamente na montagem do insert.
		 */
		public CampoTabelaSGBD getByOrdemFisica(int idx) {
			for (CampoTabelaSGBD c : this.values())
				if (c.ordemFisica == idx)
					return c;
			return null;
		}

		/**
		 * logaParametros(): grava os parâmetros no log (apenas quando em insert ou update)
		 */
		protected void logaParametros() {
			StringBuffer info = new StringBuffer("[TabelaSGBD] " + nomeTabela);
			if (psAtual == psInsert) {
				info.append("-> Parâmetros(insert): ");
				for (CampoTabelaSGBD c : values())
					info.append(c.nome + "=" + c.valorToString() + "; ");
			} else if (psAtual == psUpdate) {
				info.append("-> Parâmetros(update): ");
				for (CampoTabelaSGBD c : camposUltimoUpdate)
					info.append(c.nome + "=" + c.valorToString() + "; ");
				for (CampoTabelaSGBD c : camposChave)
					info.append(c.nome + "=" + c.valorToString() + "; ");
			}
			log.log(nivel, info.toString());
		} // logaParametros(..)

	} // Campos

	protected Campos campos = new Campos();

	protected HashSet<CampoTabelaSGBD> camposUltimoUpdate = null;

	protected HashSet<CampoTabelaSGBD> camposChave = new HashSet<CampoTabelaSGBD>(5);
	/**
	 * psAtual: PrepareStatement para o prepareXXX() e execute() correntes!
	 */
	protected PreparedStatement psAtual = null;

	protected PreparedStatement psInsert = null;
	protected PreparedStatement psUpdate = null;
	protected PreparedStatement psDelete = null;

	protected String nomeTabela;

	protected Connection conn;

	/**
	 * Retorna o PrepareStatement de INSERT, UPDATE ou DELETE último utilizado no prepareXXX()
	 */
	public PreparedStatement getLastPreparedStatement() {
		return psAtual;
	} // getLastPreparedStatement(..)

	/**
	 * Retorna o tipo de PrepareStatement de INSERT, UPDATE ou DELETE último utilizado no prepareXXX()
	 */
	public TipoExecucao getTipoExecucaoAtual() {
		// null is returned only when psAtual is none of the three statements.
		if (psAtual == null)
			return TipoExecucao.NENHUMA;
		if (psAtual == psInsert)
			return TipoExecucao.INSERT;
		else if (psAtual == psUpdate)
			return TipoExecucao.UPDATE;
		else if (psAtual == psDelete)
			return TipoExecucao.DELETE;
		else
			return null;
	} // getTipoExecucaoAtual(..)

	protected void setPsAtual(PreparedStatement ps) {
		// Indexes are recomputed only when the current statement changes. Re-preparing the same
		// statement keeps them.
		if (psAtual != ps) {
			psAtual = ps;
			campos.idxParamsAcertados = false;
			campos.ajustaIdxParams();
		}
	} // setPsAtual(..)

	public String getNomeTabela() {
		return nomeTabela;
	}

	public TabelaSGBD(Connection conn, String nomeTabela) {
		this.nomeTabela = nomeTabela;
		this.conn = conn;
	}

	/**
	 * adicionaDemaisCamposComoParametrizaveis()
	 */
	public void adicionaDemaisCamposComoParametrizaveis(String excetoEstesCampos) throws SQLException {
		// The exclusions are comma separated, trimmed and compared without case. Columns already
		// registered are left as they are.
		String[] ecampos = excetoEstesCampos == null ? new String[0] : excetoEstesCampos.split(",");
		// "1<>1" returns no rows. Only the column metadata is used.
		PreparedStatement psMetadados = conn.prepareStatement(" select * from " + getNomeTabela() + " where 1<>1 ");
		ResultSetMetaData md = psMetadados.getMetaData();
		l1: for (int i = 1; i <= md.getColumnCount(); i++) {
			if (excetoEstesCampos != null) {
				for (String campoExceto : ecampos) {
					if (md.getColumnName(i).equalsIgnoreCase(campoExceto.trim()) == true) {
						continue l1;
					}
				}
			}
			// Column names are matched case-insensitively because the map keys are upper case.
			if (campoByName(md.getColumnName(i)) == null)
				adicionaCampoParametrizavel(md.getColumnName(i), md.getColumnType(i));
		}
		psMetadados.close();
	} // adicionaDemaisCamposComoParametrizaveis(..)

	/**
	 * adicionaCampoParametrizavel(): adiciona UM campo em Campos para ser um campo parametrizável.
	 */
	public CampoTabelaSGBD adicionaCampoParametrizavel(String nome, int tipo) throws SQLException {
		CampoTabelaSGBD c = new CampoTabelaSGBD(this, nome);
		c.valorCampoFixoSQL = null;
		c.tipoCampo = tipo;
		campos.put(c.getNome().toUpperCase(), c);
		return c;
	}

	/**
	 * adicionaCampoAutoIncremento(): adiciona UM campo em Campos para ser um campo AUTO INCREMENTO.
	 */
	public CampoTabelaSGBD adicionaCampoAutoIncremento(String nome, int tipo) throws SQLException {
		return adicionaCampoAutoIncremento(nome, tipo, "");
	}

	/**
	 * adicionaCampoAutoIncremento(): adiciona UM campo em Campos para ser um campo AUTO INCREMENTO.
	 * @param restricoes - String contendo as restrições que serão aplicadas no select para buscar o último valor do campo
	 */
	public CampoTabelaSGBD adicionaCampoAutoIncremento(String nome, int tipo, String restricoes) throws SQLException {
		CampoTabelaSGBD c = new CampoTabelaSGBD(this, nome);
		c.valorCampoFixoSQL = null;
		c.tipoCampo = tipo;
		// restricoes is appended verbatim after "where". When it is null or blank, no where clause
		// is added and the maximum is taken over the whole table.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(
				"select max(" + nome + ") as maximo from " + getNomeTabela()
						+ (((restricoes != null) && (!restricoes.trim().equals(""))) ? (" where " + restricoes) : ""));
		rs.next();
		// The counter starts at the current maximum, so the next prepareInsert() binds max+1. On
		// an empty table or an all-null column, getInt returns 0 for the SQL NULL, so the first
		// value is 1.
		c.setAutoIncremento(true, rs.getInt("maximo"));
		rs.close();
		st.close();
		campos.put(c.getNome().toUpperCase(), c);
		return c;
	} // adicionaCampoAutoIncremento(..)

	/**
	 * adicionaCampoAutoIncremento(): adiciona UM campo em Campos para ser um campo AUTO INCREMENTO.
	 * @param tipo - tipo SQL do campo (java.sql.Types)
	 * @param valorInicial - valor inicial (o primeiro valor a ser atribuido)
	 */
	public CampoTabelaSGBD adicionaCampoAutoIncremento(String nome, int tipo, long valorInicial) throws SQLException {
		CampoTabelaSGBD c = new CampoTabelaSGBD(this, nome);
		c.valorCampoFixoSQL = null;
		c.tipoCampo = tipo;

		// fazAutoIncremento() pre-increments, so the counter is stored one below the first value
		// wanted. For example, valorInicial 100 stores 99 and the first insert receives 100.
		c.setAutoIncremento(true, valorInicial - 1);
		campos.put(c.getNome().toUpperCase(), c);
		return c;
	} // adicionaCampoAutoIncremento(..)

	/**
	 * adicionaCampoFixo(): adiciona UM campo em Campos para ser um campo FIXO (com um SQL já contendo o valor
	 * absoluto do campo)
	 */
	public CampoTabelaSGBD adicionaCampoFixo(String nome, String valorSQL) throws SQLException {
		// A fixed field never takes a parameter index, and its SQL goes into the statement text as
		// written.
		CampoTabelaSGBD c = new CampoTabelaSGBD(this, nome);
		c.valorCampoFixoSQL = valorSQL;
		c.idxParam = 0;
		c.tipoCampo = -1;
		campos.put(c.getNome().toUpperCase(), c);
		return c;
	} // adicionaCampoFixo(..)

	/**
	 * colocaNullsNosCampos(): coloque um null em todos os campos parametrizados do PrepareStatement atual, para ter
	 * certeza de que campos criados mas não "setados" irão receber null mesmo.
	 */
	public void colocaNullsNosCampos() {
		// This relies on idxParam being computed for the current statement. Fields with index 0
		// are skipped and SQLExceptions are discarded.
		assert psAtual != null;
		for (CampoTabelaSGBD c : campos.values()) {
			if (c.idxParam <= 0)
				continue;
			try {
				c.setNull();
			} catch (SQLException e) {
			}
		}
	} // colocaNullsNosCampos(..)

	/**
	 * limpa(): limpa o Campos e tudo o mais..
	 */
	public void limpa() {
		// All fields and keys are dropped and the three statements closed. Close failures are
		// ignored.
		campos.clear();
		camposChave.clear();
		if (psInsert != null)
			try {
				psInsert.close();
			} catch (Exception e) {
			}
		if (psUpdate != null)
			try {
				psUpdate.close();
			} catch (Exception e) {
			}
		if (psDelete != null)
			try {
				psDelete.close();
			} catch (Exception e) {
			}
		psAtual = null;
		psInsert = null;
		psUpdate = null;
		psDelete = null;
	} // limpa(..)

	protected String getInsertStatement() throws SQLException {
		// ordemFisica is read from the table metadata once. If the first field already has one,
		// all fields are assumed to have it. Every column of the table must be registered in
		// campos, which adicionaDemaisCamposComoParametrizaveis() can do. Otherwise campoByName()
		// returns null for the missing column.
		if (usarOtimizacaoNosInserts && campos.size() > 0) {
			// se o primeiro já possui um ordemFisica, suponha os outros tbm!
			if (campos.entrySet().iterator().next().getValue().ordemFisica <= 0) {
				// 1: insert rápido
				PreparedStatement psMetadados = conn.prepareStatement(" select * from " + getNomeTabela() + " where 1<>1 ");
				ResultSetMetaData md = psMetadados.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++)
					campoByName(md.getColumnName(i)).ordemFisica = i;
				psMetadados.close();
			}
		}
		if (usarOtimizacaoNosInserts) {
			// realiza o "insert" sem o nome dos campos, apenas os valores
			String result = "insert into " + nomeTabela + " values ( ";
			boolean ehPrimeiro = true;
			// This assumes the ordemFisica values are exactly 1..size(), that is, campos holds one
			// field per table column and nothing else.
			for (int i = 1; i <= campos.size(); i++) {
				CampoTabelaSGBD campo = campos.getByOrdemFisica(i);
				assert campo != null;
				// todo verificar aqui se o campo existe mesmo!! (na hora de preencher o ResultSet de novo!)
				result += (ehPrimeiro ? "" : " , ") + (campo.valorCampoFixoSQL == null ? "?" : campo.valorCampoFixoSQL);
				ehPrimeiro = false;
			}
			result += " ) ";
			return result;
		} else {
			String result = "insert into " + nomeTabela + " ( ";
			boolean ehPrimeiro = true;
			for (CampoTabelaSGBD campo : campos.values()) {
				result += (ehPrimeiro ? "" : " , ") + campo.nome;
				ehPrimeiro = false;
			}
			result += ") values ( ";
			ehPrimeiro = true;
			for (CampoTabelaSGBD campo : campos.values()) {
				// todo verificar aqui se o campo existe mesmo!! (na hora de preencher o ResultSet de novo!)
				result += (ehPrimeiro ? "" : " , ") + (campo.valorCampoFixoSQL == null ? "?" : campo.valorCampoFixoSQL);
				ehPrimeiro = false;
			}
			result += " ) ";
			return result;
		}
	} // getInsertStatement(..)

	protected String getUpdateStatement() {
		String result = "update " + nomeTabela + " set ";
		boolean ehPrimeiro = true;
		for (CampoTabelaSGBD campo : camposUltimoUpdate) {
			// todo verificar aqui se o campo existe mesmo!! (na hora de preencher o ResultSet de novo!)
			result += (ehPrimeiro ? "" : " , ") + campo.nome + "="
					+ (campo.valorCampoFixoSQL == null ? "?" : campo.valorCampoFixoSQL);
			ehPrimeiro = false;
		}
		result += " where ";
		ehPrimeiro = true;
		for (CampoTabelaSGBD campo : camposChave) {
			// todo verificar aqui se o campo existe mesmo!! (na hora de preencher o ResultSet de novo!)
			result += (ehPrimeiro ? "" : " and ") + campo.nome + "="
					+ (campo.valorCampoFixoSQL == null ? "?" : campo.valorCampoFixoSQL);
			ehPrimeiro = false;
		}
		return result;
	} // getUpdateStatement(..)

	/**
	 * prepareInsert(): prepara o objeto atual para o insert. Roda internamente tanto prepareStatement() quanto
	 * ajustaIdxParams detectando se já foi preparado (impedindo novas preparações se já deu o prepare).
	 * @param forcarPreparacao: Prepare o SQL do INSERT de novo!
	 */
	public void prepareInsert(boolean forcarPreparacao) throws SQLException {
		// Identificar se já foi acertado anteriormente, nesse
		// escopo para ajustar e indicar (se false)...
		if (!forcarPreparacao && psInsert != null) {
			setPsAtual(psInsert);
		} else {
			// psInsert is assigned before setPsAtual() runs, so ajustaIdxParams() recognizes the
			// new statement as the insert. The one it replaces is closed.
			if (psInsert != null)
				psInsert.close();
			setPsAtual(psInsert = conn.prepareStatement(getInsertStatement()));
			if (log != null)
				log.log(nivel, "[TabelaSGBD] " + nomeTabela + ": Preparado SQL:\n"
						+ UtilitariosStrings.identaString(getInsertStatement(), 4));
		}
		// Every parameter is reset after preparing. Auto-increment fields take their next value
		// and all others are bound to null, so fields never set are inserted as null. Each call
		// consumes one auto-increment value whether or not execute() follows. SQLExceptions here
		// are discarded.
		for (CampoTabelaSGBD c : campos.values()) {
			if (c.idxParam <= 0)
				continue;
			try {
				if (!c.fazAutoIncremento())
					c.setNull();
			} catch (SQLException e) {
			}
		}
	} // prepareInsert(..)

	/**
	 * prepareUpdate(): prepara o objeto para um update. Roda internamente tanto prepareStatement() quanto
	 * ajustaIdxParams detectando se já foi preparado (impedindo novas preparações se já deu o prepare). O <b>where</b> do
	 * update é determinado pelos campos chave (setCampoPertenceChave()).<br><br>IMPORTANTE: um update <b>com os MESMOS
	 * CAMPOS que o update foi preparado da ultima vez</b> não faz um "prepareStatement()" de novo, com isso, os "setCampo"
	 * você tem que chamar novamente.
	 * @param forcarPreparacao: Prepare o SQL do UPDATE de novo!
	 * @param camposQueSeraoAtualizados: os nomes dos campos que devem ser atualizados (a string serve apenas p/ saber
	 *            quais campos que serão atualizados, ao invés de todos)
	 * @throws SQLException
	 */
	public void prepareUpdate(boolean forcarPreparacao, String[] camposQueSeraoAtualizados) throws SQLException {
		// A null array throws NullPointerException. An unknown name throws RuntimeException
		// through campoByNameExcept(). The assertions, which run only with -ea, forbid key fields
		// and fixed fields in the list.
		HashSet<CampoTabelaSGBD> hashCamposParaAtualizar = new HashSet<CampoTabelaSGBD>(camposQueSeraoAtualizados.length);

		for (String s : camposQueSeraoAtualizados) {
			assert !camposChave.contains(campoByNameExcept(s));
			assert campoByNameExcept(s).valorCampoFixoSQL == null;
			hashCamposParaAtualizar.add(campoByNameExcept(s));
		}

		// Identificar se já foi acertado anteriormente, nesse
		// escopo para ajustar e indicar (se false)...
		if (!forcarPreparacao && (psUpdate != null) && (hashCamposParaAtualizar.equals(camposUltimoUpdate))) {
			setPsAtual(psUpdate);
		} else {
			// This must be assigned before getUpdateStatement(), which builds the SET part from
			// it. The statement it replaces is closed.
			camposUltimoUpdate = hashCamposParaAtualizar;
			if (psUpdate != null)
				psUpdate.close();
			setPsAtual(psUpdate = conn.prepareStatement(getUpdateStatement()));
			if (log != null)
				log.log(nivel, "[TabelaSGBD] " + nomeTabela + ": Preparado SQL:\n"
						+ UtilitariosStrings.identaString(getUpdateStatement(), 4));
		}

		// recolocar no preparedStatement os valores dos campos chave; os
		// demais ficam marcados como não atribuídos.
		for (CampoTabelaSGBD c : campos.values()) {
			if (c.idxParam <= 0)
				continue;
			if (c.campoPertenceChave)
				// realiza o setaValorNovamente() apenas no caso dos campos chave.
				// Os demais campos serão setados depois mesmo.
				c.setaValorNovamente();
			else
				c.atribuidoValor = false;
		}
	} // prepareUpdate(..)

	/**
	 * prepareDelete(): preparar o objeto para um delete.
	 */
	public void prepareDelete(boolean forcarPreparacao, String clausulaWhere) throws SQLException {
		// The statement is reused, whatever clausulaWhere is given, unless forcarPreparacao.
		if (!forcarPreparacao && psDelete != null) {
			setPsAtual(psDelete);
		} else {
			String sql = "delete from " + nomeTabela + " where " + clausulaWhere;
			if (psDelete != null)
				psDelete.close();
			setPsAtual(psDelete = conn.prepareStatement(sql));
			if (log != null)
				log.log(nivel, "[TabelaSGBD] " + nomeTabela + ": Preparado SQL:\n" + UtilitariosStrings.identaString(sql, 4));
		}
	} // prepareDelete(..)

	/**
	 * execute(): roda o executeUpdate() no último INSERT ou UPDATE preparado.
	 * @return o valor (como int) de retorno do "executeUpdate".
	 * @throws SQLException
	 */
	public int execute() throws SQLException {
		// The result stays -1 when naoExecutar only logs the command.
		int result = -1;
		if (psAtual == null)
			throw new RuntimeException("execute() chamado sem a chamada de um prepareXXX antes...");
		if (naoExecutar) {
			if (log != null) {
				campos.logaParametros();
				log.log(nivel, "[TabelaSGBD] " + nomeTabela + ": execute() chamado, mas não executado");
			}
		} else {
			result = psAtual.executeUpdate();
			if (log != null) {
				campos.logaParametros();
				log.log(nivel, "[TabelaSGBD] " + nomeTabela + ": execute() executado");
			}
		}
		// Clearing psAtual forces a new prepareXXX() before the next set or execute. If
		// executeUpdate() throws, this line is not reached and psAtual is kept.
		psAtual = null;
		return result;
	} // execute(..)

	/**
	 * set, utilizado pelos objetos derivados de CampoSQL, para setar valores em campos.
	 */
	public void setValorCampo(ICampoSQL campo) throws SQLException {
		// Fixed fields are rejected because they have no placeholder to bind.
		CampoTabelaSGBD c = campoByNameExcept(campo.getNomeCampoSQL());
		if (c.valorCampoFixoSQL != null)
			throw new RuntimeException(toString() + ": campo '" + campo.getNomeCampoSQL()
					+ "' é um campo fixo, setValorCampo não pode ser chamado");
		campo.setValorCampoSGBD(c);
	} // setValorCampo(..)

	/**
	 * retorna um Campo pelo nome (mas retorna null se o campo não existir).
	 */
	public CampoTabelaSGBD campoByName(String nome) {
		return campos.get(nome.toUpperCase());
	}

	/**
	 * retorna um Campo pelo nome (mas gera uma RuntimeException se o campo não existir).
	 */
	public CampoTabelaSGBD campoByNameExcept(String nome) {
		CampoTabelaSGBD c = campos.get(nome.toUpperCase());
		if (c == null)
			throw new RuntimeException(toString() + ": campo '" + nome + "' não existe");
		return c;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + nomeTabela + ")";
	}

	@Override
	protected void finalize() throws Throwable {
		if (psInsert != null) {
			psInsert.close();
			psInsert = null;
		}
		if (psUpdate != null) {
			psUpdate.close();
			psUpdate = null;
		}
		if (psDelete != null) {
			psDelete.close();
			psDelete = null;
		}
		super.finalize();
	}
} // TabelaSGBD
