/*
 * Contract for a field that gives its SQL column name and SQL text form, and loads its value from
 * a table column.
 */
package serpro.util.sgbd;

import java.sql.SQLException;

public interface ICampoSQL{
	String getNomeCampoSQL();
	String asSQLString();
	void setValorCampoSGBD(TabelaSGBD.CampoTabelaSGBD campo) throws SQLException;
}
