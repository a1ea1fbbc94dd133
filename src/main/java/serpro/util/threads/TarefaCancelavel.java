/*
 * Runs a long task with cancellation, suspension, progress events and timing. run calls
 * inicializacao, then fazProcessamento only if that returned true, then finalizacao and the
 * aoTerminar callback, storing the first failure in error. Processing code calls ajustaProgresso
 * periodically; that call reports cancellation by returning false, blocks while suspended, and
 * throttles onProgress events. The constructor takes the single semaphore permit and run gives it
 * back, which is how esperaFinalizacao waits for completion; elapsed times subtract suspended
 * periods.
 */
package serpro.util.threads;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

import serpro.util.date.SimpleCalendar;

public abstract class TarefaCancelavel implements Runnable{
	protected static final Logger logger = Logger.getLogger(TarefaCancelavel.class.getName());
	protected Date dInicioProc = Calendar.getInstance().getTime();
	protected Date dFimProc = null;
	protected Long tempoIniParcial = null;
	/**
	 * Both multiples are divisors in ajustaProgresso, so they must be non-zero whenever onProgress
	 * is set.
	 */
	protected int multiploProgressoParaAtualizacao;
	protected int multipoProgressoFinoParaAtualizacao;

	public interface IEventoGenerico{
		public void onEvent(Object[] parametros );
	}
	protected abstract boolean inicializacao() throws Exception;
	protected abstract void finalizacao() throws Exception;
	public synchronized Date getInicioProc() {return dInicioProc;}
	public synchronized Date getFimProc() { return dFimProc; }
	public interface IEventoProgresso{
		public void onProgress(Object fonteDoEvento, int nivel1Inicio, int total1, int progresso1, int nivel2Inicio, int total2, int progresso2, String descricaoTotal);
	}
	
	private IRepositorioMensagem repMsg = null;
	/**
	 * Quando estiver true a tarefa deverá finalizar a sua execução. 
	 * E estará setado para true depois de chamado o setDeveCancelar(true)
	 */
	private volatile Boolean deveCancelar = false;
	public void setDeveCancelar(boolean b) {
		synchronized(this){
			deveCancelar = b;
		}
	} 
	public Boolean getDeveCancelar() {
		synchronized (this) {
			return deveCancelar;
		}
	}
	/**
	 * Caso o processamento ou a finalização da tarefa gere uma exceção, 
	 * ela fica registrada em error (que não será null)
	 */
	public Throwable error = null;
	/**
	 * É setado logo antes de chamar o evento aoTerminar caso tenha ocorrido um cancelamento via 
	 * deveCancelar. É possível utilizar o setDeveCancelar(false) por um usuário que tente resistir ao cancelamento, 
	 * mas este valor fica registrado pra efeito de posterior verificação.
	 */
	protected boolean houveCancelamento = false;
	public synchronized boolean getHouveCancelamento(){ return houveCancelamento; }
	protected String descricaoPasso = "";
	
	public String getDescricaoPasso() {
		return descricaoPasso;
	}
	public void setDescricaoPasso(String descricaoPasso) {
		this.descricaoPasso = descricaoPasso;
	}
	private Semaphore semaforoFimExec = new Semaphore(1);
	protected IEventoGenerico aoTerminar;
	protected IEventoProgresso onProgress;
	/**
	 * bloqueia a execução até que seja terminado de executar o método run desta tarefa.
	 *
	 */
	public void esperaFinalizacao(){
		//o semaforo já terá sido adquirido pelo construtor da classe.
		try {
			// Acquiring and at once releasing lets any number of waiters pass once run has
			// returned the permit; until then each blocks here, and if run is never called it
			// blocks indefinitely.
			semaforoFimExec.acquire();
			semaforoFimExec.release();
		} catch (InterruptedException e) {
			System.out.println("erro inesperado...");
			// Keeps the interrupt for the caller: the task may still be running.
			Thread.currentThread().interrupt();
		}
	}

	protected Date   dtIniSuspensao = null; 
	protected long    tempoSuspensao = 0;
	protected long    tempoSuspensaoParcial = 0;
	protected volatile boolean suspender = false;
	/**
	 * Time counting changes only when the flag actually changes; resuming always notifies, waking
	 * the task thread parked in ajustaProgresso.
	 */
	public synchronized void setSuspender(boolean valor){
		if( valor != suspender){
			suspender = valor;
			setSuspenderContagemTempo(valor);
		}
		if(!valor)
			notify();
	}
	public synchronized void setSuspenderContagemTempo(boolean valor){
		if( valor ){
			// Repeated suspension keeps the first start instant.
			if( dtIniSuspensao == null)
				dtIniSuspensao = Calendar.getInstance().getTime();
		}else{
			if( dtIniSuspensao != null){
				// Example: suspended at 10,000 ms and resumed at 13,500 ms adds 3,500 ms to both
				// the total and the partial suspension time.
				tempoSuspensao += Calendar.getInstance().getTime().getTime() - dtIniSuspensao.getTime();
				tempoSuspensaoParcial += Calendar.getInstance().getTime().getTime() - dtIniSuspensao.getTime();
				dtIniSuspensao = null;
			}
		}
	}
	public TarefaCancelavel(){
		this(true,"TarefaCancelavel");
	}
	
	private volatile boolean terminou = false;
	public synchronized boolean isTerminou(){
		return terminou;
	}
	private String descricaoTarefa;

	public String getDescricaoTarefa(){
		return descricaoTarefa;
	}
	
	public TarefaCancelavel(boolean monitorarTempo, String nomeTarefa){
		super();
		try {
			// Takes the only permit so esperaFinalizacao blocks until run releases it.
			semaforoFimExec.acquire();
		} catch (InterruptedException e) {
		}
		descricaoTarefa = nomeTarefa;
	}

	public static final String tempoAsString(long tempoEmMs){
		if( tempoEmMs < 0 )
			return "";
		else{
			// Example: 125,678 ms is 125 s, so "2min 5s 678ms"; negative input gives an empty
			// string.
			return Long.toString(tempoEmMs/1000 / 60)+"min "+
				   Long.toString(tempoEmMs/1000 - (tempoEmMs/1000 / 60) *60 )+"s "+
				   Long.toString(tempoEmMs % 1000 )+"ms";
		}
	}
	public static final String tempoAsStringSemMs(long tempoEmMs){
		if( tempoEmMs < 0 )
			return "";
		else{
			return Long.toString(tempoEmMs/1000 / 60)+"min "+
				   Long.toString(tempoEmMs/1000 - (tempoEmMs/1000 / 60) *60 )+"s";
		}
	}
	public synchronized long getTempoDecorridoProc(){
		// A suspension still in progress is not subtracted yet, since tempoSuspensao grows only on
		// resume.
		return dInicioProc == null ? -1 : Calendar.getInstance().getTime().getTime() - dInicioProc.getTime() - tempoSuspensao;
	}
	public synchronized void marcaTempoInicioParcial(){
		tempoSuspensaoParcial = 0;
		tempoIniParcial = Calendar.getInstance().getTime().getTime();
	}
	public synchronized long getTempoDecorridoParcial(){
		// Returns -1 until marcaTempoInicioParcial has been called.
		return tempoIniParcial == null ? -1 : 
			Calendar.getInstance().getTime().getTime() - tempoIniParcial - tempoSuspensaoParcial;
	}
	
	protected void logaPasso(String passo, boolean mostrarEmProgresso){
		if(mostrarEmProgresso){
			// The timestamp prefix is added only when the message is shown, so the logger gets the
			// prefixed text in that case and the plain text otherwise.
			passo = ((new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS")).format(
					(new SimpleCalendar()).getTime()))+" : "+passo;
			if( repMsg != null)
				repMsg.imprimeMensagem(passo);
		}
		logger.info(passo);
	}
	
	private int progresso1Ant = 0;
	private int total1Ant     = 0;//usados para chamar o ajustaProgresso2
	public boolean ajustaProgresso(int progresso1, int totalProc1,int progresso2, int totalProc2){
		// Stored before the cancel check, so ajustaProgresso2 reuses them even after a cancelled
		// call.
		progresso1Ant = progresso1;
		total1Ant     = totalProc1;
		// Cancellation is checked before suspension, so a cancelled task returns false without
		// waiting.
		if( deveCancelar ){
			houveCancelamento = true;
			return false;
		}
		if( suspender ){
			synchronized(this){
				// The loop rechecks the flag because wait may return early, and interruptions are
				// swallowed here.
				while( suspender ){
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
		// With progresso2 at 0 or less the coarse multiple of progresso1 decides, otherwise the
		// fine multiple of progresso2, and reaching the total is always reported. Example: coarse
		// multiple 10 with total 35 reports progresso1 30 and 35 but not 31.
		if( (onProgress != null) &&  
				((((progresso2 <= 0) && (progresso1 % multiploProgressoParaAtualizacao == 0)) ||
				 ((progresso2 > 0) && (progresso2 % multipoProgressoFinoParaAtualizacao == 0)) ||
				 ((progresso2 <= 0) && (progresso1 == totalProc1)) ||
				 ((progresso2  > 0) && (progresso2 == totalProc2))
				 )
				)){
			onProgress.onProgress(this, 0,totalProc1,progresso1, 0,totalProc2,progresso2, getDescricaoProc(progresso1, totalProc1, progresso2, totalProc2));
		}
		return true;
	}
	/**
	 * Usa o progresso1 e totalProc1 do último chamado ao "ajustaProgresso", apenas. 
	 */
	public boolean ajustaProgresso2(int progresso2, int totalProc2){
		return ajustaProgresso(progresso1Ant, total1Ant, progresso2, totalProc2);
	}
	protected String getDescricaoProc(int progresso1, int totalProc1, int progresso2, int totalProc2){
		// Example: empty descricaoPasso with 3, 10, 4, 8 gives "3 de 10 (4/8)"; totalProc1 of 0
		// gives "início".
		return (  (totalProc1 <= 0 ? "início" : descricaoPasso+progresso1+" de "+totalProc1) +
				  (totalProc2 <= 0 ? "" : " ("+progresso2+"/"+totalProc2+")")); 
	}
	protected abstract void fazProcessamento() throws Exception;
	/**
	 * Não chamar este método na thread que vai executar a tarefa.
	 */
	public void inicializa(IEventoGenerico aoTerminar, 
			IEventoProgresso onProgress,
			int multiploProgressoParaAtualizacao, 
			int multipoProgressoFinoParaAtualizacao,
			IRepositorioMensagem repMsg
			){
		this.aoTerminar = aoTerminar;
		this.onProgress = onProgress;
		this.multiploProgressoParaAtualizacao = multiploProgressoParaAtualizacao;  
		this.multipoProgressoFinoParaAtualizacao = multipoProgressoFinoParaAtualizacao;
		this.repMsg = repMsg;
	}

	public synchronized void setOnProgress(IEventoProgresso onProgress) {
		this.onProgress = onProgress;
	}
	public IEventoProgresso getOnProgress() {
		return onProgress;
	}
	public synchronized void setAoTerminar(IEventoGenerico aoTerminar) {
		this.aoTerminar = aoTerminar;
	}
	public IEventoGenerico getAoTerminar() {
		return aoTerminar;
	}
	public void run() {
		// Resets per-run state; the start time taken here replaces the one set at construction.
		terminou = false;
		error = null;
		dInicioProc = Calendar.getInstance().getTime();
		try{
			// With zero totals this fires an initial progress event described as "início"; its
			// result is ignored, so an earlier cancellation does not skip inicializacao and only
			// shows in houveCancelamento.
			ajustaProgresso(0,0,0,0);
			try{
				if( inicializacao() )
					fazProcessamento();
				else
					setDeveCancelar(true);
			}catch(Throwable e){
				error = e;
			}finally{
				terminou = true;
				dFimProc = Calendar.getInstance().getTime();
				// Captures the flag after processing, so a later setDeveCancelar(false) does not
				// change this record.
				houveCancelamento = deveCancelar;
				try{ finalizacao(); }catch (Exception e) {
					// A failure in finalizacao is kept only when processing did not fail first.
					if( error == null )
						error = e;
				}
				if(aoTerminar != null)
					aoTerminar.onEvent(new Object[]{this});
			}
		}finally{
			// Being in the outer finally, the permit is returned even if aoTerminar, or anything
			// not caught above, throws.
			semaforoFimExec.release(); //libera quem aguarda em esperaFinalizacao
		}
	}
}
