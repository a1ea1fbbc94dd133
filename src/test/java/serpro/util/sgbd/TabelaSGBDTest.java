/*
 * Runs TabelaSGBD against a temporary pessoa table in the test PostgreSQL. Each test gets a fresh
 * connection and an empty table. It describes the columns, prepares an insert, update or delete,
 * sets values through campoByName, and compares what execute returns and the rows read back
 * through consulta. Other tests feed values from fixed-width text fields parsed by
 * InterpretadorLinhaTextoContiguo, check the log-only mode, and run SQL fragments built by
 * FuncoesSGBD and by the fields' asSQLString.
 */
package serpro.util.sgbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import serpro.processadortexto.CampoLinhaTCAlfa;
import serpro.processadortexto.CampoLinhaTCCPFCGC;
import serpro.processadortexto.CampoLinhaTCDataHora;
import serpro.processadortexto.CampoLinhaTCNumero;
import serpro.processadortexto.CampoLinhaTextoContiguo;
import serpro.processadortexto.InterpretadorLinhaTextoContiguo;
import serpro.util.date.SimpleCalendar;

/**
 * J9: gravação de registros numa tabela do PostgreSQL dos testes.
 */
class TabelaSGBDTest {

    /**
     * Opened before each test and closed after it; the temporary table lives only as long as this
     * connection.
     */
    private Connection conn;

    @BeforeEach
    void criaTabela() throws Exception {
        conn = BancoTeste.conecta();
        // A temporary table belongs to the session and is dropped when fecha closes the
        // connection, so no test sees rows left by another.
        conn.createStatement().execute("create temporary table pessoa (id integer, nome varchar(40), "
                + "valor numeric(12,2), nascimento timestamp, documento varchar(14), situacao varchar(10))");
    }

    @AfterEach
    void fecha() throws Exception {
        conn.close();
    }

    /**
     * Each row becomes its columns joined by "|" in select order, and SQL NULL shows as the text
     * "null" because append gets a null String: id 2, name Bi and no valor give "2|Bi|null|ATIVO".
     */
    private List<String> consulta(String sql) throws SQLException {
        List<String> result = new ArrayList<String>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    linha.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                result.add(linha.toString());
            }
        }
        return result;
    }

    /**
     * With null, every column of pessoa becomes a parameter, as the six markers in the logged
     * insert of modoSoLogaNaoGravaNada show.
     */
    private TabelaSGBD tabela() throws SQLException {
        TabelaSGBD t = new TabelaSGBD(conn, "pessoa");
        t.adicionaDemaisCamposComoParametrizaveis(null);
        return t;
    }

    @Test
    void insertOtimizadoESimplesComCampoFixo() throws Exception {
        TabelaSGBD t = new TabelaSGBD(conn, "pessoa");
        // The fixed value is SQL text, hence the inner quotes, and it reaches every insert without
        // a parameter: both rows read back ATIVO.
        t.adicionaCampoFixo("situacao", "'ATIVO'");
        t.adicionaDemaisCamposComoParametrizaveis("nascimento, documento");
        t.adicionaCampoParametrizavel("nascimento", Types.TIMESTAMP);
        t.adicionaCampoParametrizavel("documento", Types.VARCHAR);

        t.prepareInsert(false);
        assertEquals(TabelaSGBD.TipoExecucao.INSERT, t.getTipoExecucaoAtual());
        t.campoByName("id").setLong(1);
        // "NOME" in upper case still finds the column nome, so the lookup ignores case.
        t.campoByName("NOME").setString("Ana");
        // Read back as 10.50 because the column is numeric(12,2).
        t.campoByName("valor").setDouble(10.5);
        assertEquals(1, t.execute());
        // A successful execute returns the table to NENHUMA, so a new prepare is needed before the
        // next row.
        assertEquals(TabelaSGBD.TipoExecucao.NENHUMA, t.getTipoExecucaoAtual());

        t.setUsarOtimizacaoNosInserts(false);
        t.prepareInsert(true);
        t.campoByName("id").setLong(2);
        // The length 2 keeps only the first two characters, so "Bia" is stored as "Bi".
        t.campoByName("nome").setString("Bia", 2);
        // valor was not set for this row and reads back null, so values from the previous row are
        // not carried over.
        assertEquals(1, t.execute());

        assertEquals(List.of("1|Ana|10.50|ATIVO", "2|Bi|null|ATIVO"),
                consulta("select id, nome, valor, situacao from pessoa order by id"));

        // situacao is a fixed column of t, so giving it a value from a parsed field must throw.
        CampoLinhaTCAlfa situacao = new CampoLinhaTCAlfa("situação", "SITUACAO", 1, 5, 'l');
        situacao.setNomeCampoSQL("situacao");
        t.prepareInsert(false);
        assertThrows(RuntimeException.class, () -> t.setValorCampo(situacao));
        // The Except variant throws when the column does not exist.
        assertThrows(RuntimeException.class, () -> t.campoByNameExcept("inexistente"));
    }

    @Test
    void autoIncrementoNasTresFormas() throws Exception {
        // Ids 5 (situacao A) and 9 (B) give each form of auto increment a different starting
        // point.
        conn.createStatement().execute("insert into pessoa (id, situacao) values (5, 'A'), (9, 'B')");

        TabelaSGBD peloMaximo = new TabelaSGBD(conn, "pessoa");
        // Takes the column's maximum: 9 gives 10.
        peloMaximo.adicionaCampoAutoIncremento("id", Types.INTEGER);
        peloMaximo.adicionaDemaisCamposComoParametrizaveis(null);
        peloMaximo.prepareInsert(false);
        peloMaximo.execute();

        TabelaSGBD comRestricao = new TabelaSGBD(conn, "pessoa");
        // The maximum is taken only over rows where situacao = 'A': 5 gives 6.
        comRestricao.adicionaCampoAutoIncremento("id", Types.INTEGER, "situacao = 'A'");
        comRestricao.adicionaDemaisCamposComoParametrizaveis(null);
        comRestricao.prepareInsert(false);
        comRestricao.execute();

        TabelaSGBD comValorInicial = new TabelaSGBD(conn, "pessoa");
        // Starts at the given value and ignores the table's maximum, 10, so the two inserts get
        // 100 and then 101.
        comValorInicial.adicionaCampoAutoIncremento("id", Types.INTEGER, 100L);
        comValorInicial.adicionaDemaisCamposComoParametrizaveis(null);
        comValorInicial.prepareInsert(false);
        comValorInicial.execute();
        comValorInicial.prepareInsert(false);
        comValorInicial.execute();
        assertEquals(101, comValorInicial.campoByName("id").getValorAtualIncremento());

        assertEquals(List.of("5", "6", "9", "10", "100", "101"), consulta("select id from pessoa order by id"));
    }

    @Test
    void updatePelaChaveEDelete() throws Exception {
        conn.createStatement().execute("insert into pessoa (id, nome) values (1, 'Ana'), (2, 'Bia'), (3, 'Caio')");
        TabelaSGBD t = tabela();
        // Executing before any prepare must fail.
        assertThrows(RuntimeException.class, t::execute);

        // The key column is used to find the row, while only nome is updated; id 2 becomes
        // Beatriz.
        t.campoByName("id").setCampoPertenceChave(true);
        t.prepareUpdate(false, new String[] {"nome"});
        assertEquals(TabelaSGBD.TipoExecucao.UPDATE, t.getTipoExecucaoAtual());
        t.campoByName("id").setLong(2);
        t.campoByName("nome").setString("Beatriz");
        assertEquals(1, t.execute());
        PreparedStatement updateAnterior = t.psUpdate;
        t.prepareUpdate(false, new String[] {"nome", "situacao"});
        // Preparing a new update closes the statement of the previous one.
        assertTrue(updateAnterior.isClosed());

        // The delete condition is SQL text; this removes id 3, and the next one removes Ana,
        // leaving only Beatriz.
        t.prepareDelete(false, "id = 3");
        assertEquals(TabelaSGBD.TipoExecucao.DELETE, t.getTipoExecucaoAtual());
        assertEquals(1, t.execute());
        t.prepareDelete(true, "nome = 'Ana'");
        assertEquals(1, t.execute());

        assertEquals(List.of("2|Beatriz"), consulta("select id, nome from pessoa"));
    }

    @Test
    void reusoDepoisDoLimpa() throws Exception {
        conn.createStatement().execute("insert into pessoa (id, nome) values (1, 'Ana')");
        TabelaSGBD t = tabela();
        t.campoByName("id").setCampoPertenceChave(true);
        t.prepareUpdate(false, new String[] {"nome"});
        t.campoByName("id").setLong(1);
        t.campoByName("nome").setString("X");
        t.execute();

        // After limpa, the columns, key and update are declared again, and the same object must
        // still update exactly one row.
        t.limpa();
        t.adicionaDemaisCamposComoParametrizaveis(null);
        t.campoByName("id").setCampoPertenceChave(true);
        t.prepareUpdate(false, new String[] {"nome"});
        t.campoByName("id").setLong(1);
        t.campoByName("nome").setString("Y");
        assertEquals(1, t.execute());
        assertEquals(List.of("Y"), consulta("select nome from pessoa"));
    }

    @Test
    void modoSoLogaNaoGravaNada() throws Exception {
        List<String> mensagens = new ArrayList<String>();
        Logger log = Logger.getAnonymousLogger();
        // The handler only collects message text, and turning off parent handlers keeps the output
        // off the console.
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                mensagens.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The third argument turns on log-only mode: execute logs the SQL and values, returns -1
        // and writes nothing.
        TabelaSGBD.setLogger(log, Level.INFO, true);
        try {
            TabelaSGBD t = tabela();
            t.prepareInsert(false);
            t.campoByName("id").setLong(1);
            t.campoByName("nome").setString("Ana");
            assertEquals(-1, t.execute());
        } finally {
            // The logger is static state, so it is reset even on failure to keep later tests from
            // running in log-only mode.
            TabelaSGBD.setLogger(null, null, false);
        }
        assertEquals(List.of(), consulta("select * from pessoa"));
        String texto = String.join("\n", mensagens);
        assertTrue(texto.contains("Preparado SQL:\n    insert into pessoa values ( ? , ? , ? , ? , ? , ? )"), texto);
        // A value set with setLong is logged as a cast to numeric(18).
        assertTrue(texto.contains("id= cast(1 as numeric(18) ) ;"), texto);
        assertTrue(texto.contains("nome='Ana';"), texto);
        assertTrue(texto.contains("execute() chamado, mas não executado"), texto);
    }

    /** Interpretador de uma linha com campos alfa, numérico, data/hora e CNPJ, nomeados pelas colunas da tabela. */
    static InterpretadorLinhaTextoContiguo registroInterpretado() throws Exception {
        InterpretadorLinhaTextoContiguo interp = new InterpretadorLinhaTextoContiguo("pessoa");
        // 45 is the end position of the last field, documento.
        interp.getCamposLinha().setTamanhoRegistroCompleto(45);
        // Positions are 1-based and inclusive: nome 1 to 10, valor 11 to 17 (seven digits, two
        // decimals), nascimento 18 to 31 (fourteen digits), documento 32 to 45 (a fourteen-digit
        // CNPJ).
        CampoLinhaTextoContiguo[] campos = {new CampoLinhaTCAlfa("nome", "NOME", 1, 10, 'l'),
                new CampoLinhaTCNumero("valor", "VALOR", 11, 17, "0000000", 2),
                new CampoLinhaTCDataHora("nascimento", "NASCIMENTO", 18, 31, "yyyyMMddhhmmss"),
                new CampoLinhaTCCPFCGC("documento", "DOCUMENTO", 32, 45, CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC)};
        for (CampoLinhaTextoContiguo c : campos) {
            // The lower-case SQL name lets setValorCampo match each field to the table column of
            // the same name.
            c.setNomeCampoSQL(c.getNome().toLowerCase());
            interp.getCamposLinha().add(c);
        }
        // The line splits into "O'Neil" padded to 10, "0012345" read as 123.45, 2023-01-31
        // 14:30:05, and 11222333000181; the apostrophe checks quoting.
        interp.interpreta("O'Neil    00123452023013114300511222333000181", null);
        return interp;
    }

    @Test
    void gravaValoresDeCamposInterpretados() throws Exception {
        InterpretadorLinhaTextoContiguo interp = registroInterpretado();
        TabelaSGBD t = tabela();
        t.prepareInsert(false);
        t.campoByName("id").setLong(7);
        for (CampoLinhaTextoContiguo c : interp.getCamposLinha()) {
            t.setValorCampo(c);
        }
        assertEquals(1, t.execute());
        // situacao is not among the parsed fields, so it stays null.
        assertEquals(List.of("7|O'Neil|123.45|2023-01-31 14:30:05|11222333000181|null"), consulta(
                "select id, nome, valor, to_char(nascimento, 'YYYY-MM-DD HH24:MI:SS'), documento, situacao from pessoa"));
    }

    @Test
    void cpfPeloParametroMantemOZeroAEsquerda() throws Exception {
        // The leading zero must survive, so binding the value as a number would lose it.
        CampoLinhaTCCPFCGC cpf = new CampoLinhaTCCPFCGC("cpf", "CPF", 1, 11, CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CPF);
        cpf.interpreta("01234567890", null);
        try (PreparedStatement ps = conn.prepareStatement("insert into pessoa (documento) values (?)")) {
            cpf.colocaNoParametro(ps, 1);
            ps.executeUpdate();
        }
        assertEquals(List.of("01234567890"), consulta("select documento from pessoa"));
    }

    @Test
    void textoSQLDeFuncoesSGBDRodaNoPostgres() throws Exception {
        // The default instance is shared state and is switched to PostgreSQL for this and later
        // callers.
        FuncoesSGBD f = FuncoesSGBD.setDefaultInstance(FuncoesSGBD.TipoSGBD.BD_POSTGRES);
        // Month 0 is January, as the expected 2023-01-31 shows.
        Date d = new SimpleCalendar(2023, 0, 31, 14, 30, 5).getTime();
        String sql = "select to_char(" + f.cmdData(d, true) + ", 'YYYY-MM-DD HH24:MI:SS'), to_char(" + f.cmdData(d)
                + ", 'YYYY-MM-DD HH24:MI:SS'), " + f.cmdRound(3.14159, 2) + ", " + f.cmdSubString("'abcdef'", 3, 2) + ", "
                + f.cmdSubString("'abcdef'", 1, 3) + ", " + f.cmdSubString("'abcdef'", 4, 0) + ", "
                + f.cmdLike("'abc'", "a%") + ", " + f.cmdLike("'abc'", "b%") + ", " + f.cmdUpper("it's");
        // With true the date keeps its time and without it the date drops to midnight. 3.14159
        // rounds to 3.14, and substrings are 1-based start plus length: (3,2) gives cd, (1,3)
        // gives abc, and length 0 gives the rest, def. The two likes give t and f, and the quote
        // in "it's" comes back escaped.
        assertEquals(List.of("2023-01-31 14:30:05|2023-01-31 00:00:00|3.14|cd|abc|def|t|f|IT'S"), consulta(sql));

        InterpretadorLinhaTextoContiguo interp = registroInterpretado();
        StringBuilder campos = new StringBuilder("select ");
        for (CampoLinhaTextoContiguo c : interp.getCamposLinha()) {
            campos.append(c.asSQLString()).append(", ");
        }
        // With false, the date field's SQL drops the time, giving midnight.
        campos.append(((CampoLinhaTCDataHora) interp.getCampoByName("NASCIMENTO")).asSQLString(false));
        assertEquals(List.of("O'Neil|123.45|2023-01-31 14:30:05|11222333000181|2023-01-31 00:00:00"), consulta(campos.toString()));
        // BigDecimal.equals also compares scale, so the value must come back with exactly two
        // decimals.
        assertEquals(new BigDecimal("123.45"), new BigDecimal(consulta("select " + interp.getCampoByName("VALOR").asSQLString()).get(0)));
    }
}
