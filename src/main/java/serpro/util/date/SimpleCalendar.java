package serpro.util.date;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Classe base para java.util.GregorianCalendar, já programada para:
 *
 * 1. Definir o TimeZone padrão (GMT-3). Todo o projeto deveria passar a utilizar
 * métodos pertencentes a esta classe ou derivadas ao invés de utilizar
 * diretamente a classe java.util.GregorianCalendar ou invés de técnicas
 * como <code>
 * GregorianCalendar cal = new GregorianCalendar();
 * cal.setTimeZone(  SimpleCalendar.getZonaPadrao()  );
 * </code>
 *
 * 2. Incluir usos orientados a objeto úteis.
 */
public class SimpleCalendar
        extends GregorianCalendar {

  /**
   * Zona temporal padrão, para todas as implementações de software
   */
  protected static final TimeZone zonaPadrao = TimeZone.getTimeZone("GMT-3:00");

  static {
    // programa a zona default da máquina virtual como a zona padrão
    TimeZone.setDefault( zonaPadrao );

  } // trecho inicialização estática

  /**
   * formato de data padrão brasileiro
   */
  public static final SimpleDateFormat formatoDataBR = new SimpleDateFormat("dd/MM/yyyy");

  // para suportar getUniqueInstance()
  protected static final SimpleCalendar singleInstance = new SimpleCalendar();

  /**
   * Zona temporal padrão, para todas as implementações de software
   * @return TimeZone
   */
  public static TimeZone getZonaPadrao() {
    // This is the zone the static initializer installs as the JVM default when this class loads.
    // The default then also applies to code that never uses this class.
    return zonaPadrao;
  }

  // Construtores programados para iniciar com a zona padrão e modo não leniente

  /**
   * Construtor default, que força a zona temporal padrão
   */
  public SimpleCalendar() {
    // Non-lenient: an out-of-range field such as day 32 throws IllegalArgumentException when the
    // time is next computed, instead of rolling into the next month.
    super( zonaPadrao );
    setLenient(false);
  }

  protected SimpleCalendar(TimeZone zone) {
    super(zone);
    setLenient(false);
  }

  public SimpleCalendar(Locale aLocale) {
    super(  zonaPadrao,  aLocale );
    setLenient(false);
  }

  protected SimpleCalendar(TimeZone zone, Locale aLocale) {
    super(zone, aLocale);
    setLenient(false);
  }

  /**
   * Month is zero-based: (2005, 2, 27) is 27 March 2005 at 00:00:00.000.
   */
  public SimpleCalendar(int year, int month, int dayOfMonth) {
    // this() must run first so the zone and non-lenient mode apply to the fields set next.
    this();
    set(GregorianCalendar.YEAR, year);
    set(GregorianCalendar.MONTH, month);
    set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);

    // zera sempre o horário
    set(GregorianCalendar.HOUR_OF_DAY, 0);
    set(GregorianCalendar.MINUTE, 0);
    set(GregorianCalendar.SECOND, 0);
    set( GregorianCalendar.MILLISECOND, 00);

  }

  public SimpleCalendar(Date dt) {
    this();
    // Keeps the instant; its fields are then read in GMT-3.
    setTime(dt);
  }

  public SimpleCalendar(int year,
                        int month,
                        int dayOfMonth,
                        int hourOfDay,
                        int minute) {
    this();

    set(GregorianCalendar.YEAR, year);
    set(GregorianCalendar.MONTH, month);
    set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);
    set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
    set(GregorianCalendar.MINUTE, minute);
    set(GregorianCalendar.SECOND, 0);
    set( GregorianCalendar.MILLISECOND, 00);

  }


  public SimpleCalendar(int year,
                        int month,
                        int dayOfMonth,
                        int hourOfDay,
                        int minute,
                        int second) {
    this();

    set(GregorianCalendar.YEAR, year);
    set(GregorianCalendar.MONTH, month);
    set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);
    set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
    set(GregorianCalendar.MINUTE, minute);
    set(GregorianCalendar.SECOND, second);
    set( GregorianCalendar.MILLISECOND, 00);

  }




  /**
   * método de setagem rápida de horários.
   * @param hourOfDay int
   * @param minute int
   * @param second int
   * @return SimpleCalendar (o próprio objeto, para encadeamento)
   */
  public SimpleCalendar setTimePart(int hourOfDay,
                             int minute,
                             int second) {
    set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
    set(GregorianCalendar.MINUTE, minute);
    set(GregorianCalendar.SECOND, second);
    set( GregorianCalendar.MILLISECOND, 00);

    // Fields set here are validated only when the time is next computed.
    return this;
  }

  /**
   * método de setagem rápida de datas.
   * @param year int
   * @param month int
   * @param dayOfMonth int
   * @return SimpleCalendar (o próprio objeto, para encadeamento)
   */
  public SimpleCalendar setDatePart(int year,
                                    int month,
                                    int dayOfMonth ) {

    set(GregorianCalendar.YEAR, year);
    set(GregorianCalendar.MONTH, month);
    set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);
    return this;
  }

  /**
   * add que retorna o próprio objeto, para encadeamento
   * @return SimpleCalendar
   */
  public SimpleCalendar addExt(int field, int amount) {
  // add normalizes at once, carrying over into month and year as needed.
  super.add(field, amount);
  return this;
  }
  /**
   * Método de conversão para timestamp
   * @return Timestamp
   */
  public Timestamp toTimestamp() {
    // Keeps the millisecond precision of the current time.
    return new Timestamp(getTime().getTime());
  }

  /**
   * Formato de data padrão brasileiro
   * @return String
   */
  public String toStringDateBR() {
    // dd/MM/yyyy, for example "27/03/2005".
    return formatoDataBR.format( getTime() );
  }

  /**
   * Retorna a instância única de SimpleCalendar. Útil principalmente para evitar
   * muitos new SimpleCalendar() dentro de loops. ATENÇÃO: NÃO deve ser usado
   * em multithreads, pois a instância é compartilhada e mutável.
   * @return SimpleCalendar
   */
  public static SimpleCalendar getUniqueInstance() {
    return singleInstance;
  }

} // SimpleCalendar
