/*
 * Binds the balde layout to the DNF v1.00 header interpreter, under the layout name "Balde RECNET
 * DNFv100".
 */
package serpro.processadortexto.receitanet;

import serpro.processadortexto.InterpretadorLinhaTextoContiguo;

public class LayoutBaldeRecnetDNF0100 extends LayoutBaldeRecnet {


	public LayoutBaldeRecnetDNF0100() {
		super("Balde RECNET DNFv100");
	}


  public RecNet0100_InterpretadorHeaderBalde regCT;
  /**
   * The base constructor calls this before this class's fields are set up, and regCT has no
   * initializer, so the cached header survives and the base class's identity checks keep matching.
   */
  public InterpretadorLinhaTextoContiguo getRegCT() {
    if (regCT != null) {	//Singleton
      return regCT;
    }
    else {
      regCT = new RecNet0100_InterpretadorHeaderBalde("TipoLinha[CT]");
      return regCT; //O mesmo para sempre
    }
  }



}
