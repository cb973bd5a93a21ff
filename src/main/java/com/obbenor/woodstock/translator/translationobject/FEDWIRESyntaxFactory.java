/*
 * Builds the FEDWIRE translation objects by passing every sequencer and processor request on to
 * the inherited EDI factory unchanged, after a license check for the "FEDWIRE" component. All six
 * creation methods skip that check when the shared execution context, read once at class
 * initialization, is the SPE context.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.engine.IExecutionContext;
import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.util.LicenseService;

public class FEDWIRESyntaxFactory extends EDISyntaxFactory {

  /**
   * Syntax ID 14 is what syntaxType reports for FEDWIRE, distinct from 13 for CHIPS and 12 for
   * SWIFT.
   */
  public static final Byte FEDWIRESyntaxId = new Byte((byte) 14);
  /**
   * Read once when the class initializes; because it is static final, later context changes are
   * not reflected in the license checks.
   */
  public static final IExecutionContext executionContext = TranslationEngine.getExecutionContext();

  @Override
  public Byte syntaxType() {
    return FEDWIRESyntaxId;
  }

  /**
   * Called before each delegated creation outside SPE, passing the component name "FEDWIRE" to
   * LicenseService.
   */
  private void verifyLicense() {
    LicenseService.checkLicense("Component", "FEDWIRE");
  }

  @Override
  public BlockSequence createInputBlockSequencer(Object input, TranslationEngineImpl engine) {
    // Compares by reference, so only the exact SPE_CONTEXT instance bypasses verification; every
    // other context, including null, triggers it.
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    return super.createInputBlockSequencer(input, engine);
  }

  @Override
  public BlockSequence createOutputBlockSequencer(Object output) {
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    return super.createOutputBlockSequencer(output);
  }

  @Override
  public BlockProcessor createInputBlockProcessor(Object input, TranslationEngineImpl engine) {
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    return super.createInputBlockProcessor(input, engine);
  }

  @Override
  public BlockProcessor createOutputBlockProcessor(Object output) {
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    return super.createOutputBlockProcessor(output);
  }
  
  @Override
  public FieldProcessor createInputFieldProcessor(Object input, TranslationEngineImpl engine) {
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    return super.createInputFieldProcessor(input, engine);
  }

  @Override
  public FieldProcessor createOutputFieldProcessor(Object output) {
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    return super.createOutputFieldProcessor(output);
  }

}
