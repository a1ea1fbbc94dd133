package serpro.util.threads;

/**
 * Implemented by work that can estimate its total and remaining time.
 */
public interface IEstimativaTempoTarefa{
	/**
	 * @return Retorna o tempo total estimado para execução da solicitação
	 */
	long getTempoTotalEstimado();
	/**
	 * @return Retorna o tempo estimado para o fim da solicitação
	 */
	long getTempoRestanteEstimado();
	
}
