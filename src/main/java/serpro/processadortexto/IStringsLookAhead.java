package serpro.processadortexto;

/**
 * Interface abstraindo strings vindas de um arquivo ou de uma lista na memória 
 *
 */
public interface IStringsLookAhead {
	/**
	 * The lookup methods declare Exception because the source may be a file or an in-memory list.
	 */
	public boolean getEOFLookAhead();
	public boolean getBOFLookBack();
	public String[] lookAhead(int qtLinhas) throws Exception;
	public String[] lookBack(int qtLinhas) throws Exception;
	public String curString() throws Exception;
}
