package serpro.util.threads;

/**
 * TarefaCancelavel prints step messages only when one of these is set.
 */
public interface IRepositorioMensagem{
	/**
	 * Quando este repositório não for setado então não será imprimida nenhuma mensagem.
	 * @param mensagem
	 */
	public void imprimeMensagem(String mensagem);
}
