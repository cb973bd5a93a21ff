/*
 * Builds the CHIPS translation objects by passing every sequencer and processor request on to the
 * inherited EDI factory, after a license check for the "CHIPS" component. The execution context is
 * read once when the class is initialized and is shared by all instances. When that context is the
 * SPE context, each creation method skips the check except createInputBlockSequencer, which always
 * runs it.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.engine.IExecutionContext;
import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.util.LicenseService;

public class CHIPSSyntaxFactory extends EDISyntaxFactory {

  /**
   * Syntax ID 13 is what syntaxType reports for CHIPS; the SWIFT and FEDWIRE factories use 12 and
   * 14, so each factory reports a distinct ID.
   */
  public static final Byte CHIPSSyntaxId = new Byte((byte) 13);
  public static final String TAG820 = "820";
  public static final String TAG076 = "076";
  public static final String TAG076_WITH_TAG_DELIMITER = "076]";
  public static final int FINANCIAL_EDI_INFO_ELEMENT_NUM = 2;
  public static final int FINANCIAL_EDI_INFO_MAX_LEN = 8994;
  public static final int SYNTAX_ERROR_REPORT_ELEMENT_NUM = 1;
  public static final int SYNTAX_ERROR_REPORT_MAX_LEN = 180;
  /**
   * Equals the length of "076]" (three tag digits plus the delimiter), so it marks where the tag
   * and its delimiter end.
   */
  public static final int TAG076_WITH_TAG_DELIMITER_END_INDEX = 4;
  public static final int TAG076_SYNTAX_REPORT_LEN_END_INDEX = 7;
  /**
   * Captured once at class initialization because it is static final, so a context change made
   * later through TranslationEngine is not seen by any license check here.
   */
  public static final IExecutionContext executionContext = TranslationEngine.getExecutionContext();

  @Override
  public Byte syntaxType() {
    return CHIPSSyntaxId;
  }

  private void verifyLicense() {
    LicenseService.checkLicense("Component", "CHIPS");
  }

  @Override
  public BlockSequence createInputBlockSequencer(Object input, TranslationEngineImpl engine) {
    // Runs with no SPE test, so building an input block sequencer needs the CHIPS license in every
    // execution context.
    verifyLicense();
    return super.createInputBlockSequencer(input, engine);
  }

  @Override
  public BlockSequence createOutputBlockSequencer(Object output) {
    // Compares by reference, so only the exact SPE_CONTEXT instance skips the license check; any
    // other context, including null, runs it.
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
