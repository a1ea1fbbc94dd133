package serpro.util.sgbd;

import static org.junit.jupiter.api.Assertions.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Conexão com o PostgreSQL dos testes, cuja URL JDBC vem de SERPRO_TESTE_JDBC_URL (definida por
 * executa-testes.sh).
 */
public class BancoTeste {

    public static Connection conecta() throws SQLException {
        String url = System.getenv("SERPRO_TESTE_JDBC_URL");
        if (url == null || url.isEmpty()) {
            fail("SERPRO_TESTE_JDBC_URL não definida: rode os testes com ./executa-testes.sh, que sobe o PostgreSQL");
        }
        return DriverManager.getConnection(url);
    }
}
