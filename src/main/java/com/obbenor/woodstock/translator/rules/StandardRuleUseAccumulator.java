/*
 * Applies a rule that updates up to six numeric accumulators from the current field's value.
 * loadParametersFromStream must run first, since it builds the slot table that execute walks. For
 * each slot, execute reads the accumulator from the engine's shared real data space, or starts at
 * zero when it is empty. It then applies the slot's action codes in order and stores the result
 * back in the same place. Some actions also write to the field's temporary store, or read and
 * write a second, alternate accumulator.
 */
package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;
import com.obbenor.woodstock.translator.util.LEDataInputStream;
import com.obbenor.woodstock.translator.util.SmartReal;

import java.io.IOException;

public final class StandardRuleUseAccumulator extends StandardRule {

	/**
	 * One parameter slot: the accumulator number relative to the symbol table's accumulator
	 * offset, plus four action codes run in order.
	 */
	class Accumulator {
		short id; //id of the accumulator.
		int[] accumulatorActions;
	}

	Accumulator[] accumulators;
	  
    @Override  
    public void loadParametersFromStream(LEDataInputStream dis, TranslationObject txObj) throws IOException {
    	   // The stream layout is fixed: six slots, each a signed short id followed by four signed
    	   // action bytes, so exactly 36 bytes are read.
    	   accumulators = new Accumulator[6];
    	   for (int i = 0; i < 6; i++) { //6 accumulator slots
    		   accumulators[i] = new Accumulator();
    		   accumulators[i].id = dis.readShort(); //signed
    		   accumulators[i].accumulatorActions = new int[4]; //4 action bytes
    		   for (int j = 0; j < 4; j++) {
    			   //read each action as a signed byte; -1 means no action
    			   int action = -1;
    			   byte actionByte = dis.readByte();
    			   // Both branches yield the same int, since a signed byte of -1 widens to -1; -1
    			   // matches no case in execute and so does nothing.
    			   if (actionByte != -1)
    				   action = (int) actionByte;
    			   accumulators[i].accumulatorActions[j] = action;
    		   }
    	   }
   
    }

	@Override
	public void execute(Index currentLocation, FieldDataObject field, TranslationEngineImpl engine) throws RuleException {
        
		StorageSystem storage = engine.getStorageSystem();
		DataSpace dataSpace = engine.getDataSpace();
        boolean isBigDecimal = engine.isUsingBigDecimal();
        int accumulatorOffset = engine.getTranslationObject().getSymbols().getAccumulatorOffset();
        
        SmartReal smrFieldValue = SmartReal.valueOf(0.0,-1,isBigDecimal);
        Object fieldValue = null;
        int fieldRepetition = -1;
		// get the current repetition index for this field
		Index currentIndex = engine.getActiveBlockSequencer().getCurrentLocationIndices();
		
		// Fields that can repeat are read at the repetition given by the deepest level of the
		// active block sequencer's index; single-use fields are read without one.
		if(field.getMaxUsage() > 1) {
			fieldRepetition = currentIndex.getElement(currentIndex.getDepth());
			fieldValue = storage.getFieldInTemporaryStore(field.getFieldId(), fieldRepetition);
		} else {
			fieldValue = storage.getFieldInTemporaryStore(field.getFieldId());
		}
		
        // A missing or non-numeric field value becomes 0, so arithmetic actions never see null;
        // only action 2 still checks the raw value and skips the add.
        if(fieldValue != null) {
            try {
            	if (fieldValue instanceof SmartReal)
            		smrFieldValue = new SmartReal((SmartReal) fieldValue,-1,isBigDecimal);
            	else            		
            		smrFieldValue = SmartReal.valueOf(fieldValue.toString(),-1,isBigDecimal);
            }
            catch(NumberFormatException nfe) {
            	smrFieldValue = SmartReal.valueOf(0.0,-1,isBigDecimal); // if it's not a number then use 0.
            }
        }
        
       SmartReal alternateAccumulatorValue = SmartReal.valueOf(0.0,-1,isBigDecimal); //a reusable temporary place to store the alternate accumulator objects
		// Slots are processed until the first one whose id is -1, so any slots after it are
		// ignored.
		for (int i = 0; (i < 6) && (accumulators[i].id != -1) ; i++) {
			// For example, with an offset of 100 and slot id 3, the accumulator lives at
			// realSpace[103].
			int accumulatorId = accumulators[i].id + accumulatorOffset;
			SmartReal accumulatorValue;
			if(dataSpace.realSpace[accumulatorId] == null) 
				accumulatorValue = SmartReal.valueOf(0.0,-1,isBigDecimal);		
			else
				accumulatorValue = new SmartReal(dataSpace.realSpace[accumulatorId],-1,isBigDecimal);

			// Example: stored value 10, field value 5 and actions [0, 2, -1, -1] give 10 + 1 = 11,
			// then 11 + 5 = 16, which is written back at the end.
			for (int j=0; j < 4; j++) {
				int action = accumulators[i].accumulatorActions[j];
				switch (action) {
				case 0: //increment 1
					accumulatorValue = accumulatorValue.operation(SmartReal.OP_ADD, 1.0,SmartReal.DEFAULT_SCALE);
					break;
				case 1: //decrement 1
					accumulatorValue = accumulatorValue.operation(SmartReal.OP_SUBTRACT, 1.0,SmartReal.DEFAULT_SCALE);
					break;
				case 2:  //total
					if (fieldValue != null)
						accumulatorValue = accumulatorValue.operation(SmartReal.OP_ADD, smrFieldValue,SmartReal.DEFAULT_SCALE);
					break;
				case 3:  //absolute total
					// The field value is copied before negation, so the value seen by later
					// actions is left unchanged.
					SmartReal absFieldValue = (SmartReal) smrFieldValue.clone();
					if (absFieldValue.doubleValue()<0)
					{
						absFieldValue = absFieldValue.operation(SmartReal.OP_MULTIPLY, -1.0,SmartReal.DEFAULT_SCALE);
					}
					accumulatorValue = accumulatorValue.operation(SmartReal.OP_ADD, absFieldValue,SmartReal.DEFAULT_SCALE);
					break;
				case 4:  //replace
					accumulatorValue = new SmartReal(smrFieldValue,-1,isBigDecimal);
					break;
				// Besides writing the accumulator into the field store, this resets the in-memory
				// field value, so later actions in this slot use the moved number.
				case 5: //move
					if (field.getMaxUsage() > 1)
						storage.setFieldInTemporaryStore(field.getFieldId(), fieldRepetition ,new SmartReal(accumulatorValue.doubleValue(),-1,isBigDecimal));
					else
						storage.setFieldInTemporaryStore(field.getFieldId(), new SmartReal(accumulatorValue.doubleValue(),-1,isBigDecimal));
					smrFieldValue = new SmartReal(accumulatorValue,-1,isBigDecimal);
					break;
				case 6: //clear
					accumulatorValue = SmartReal.valueOf(0.0,-1,isBigDecimal);
					break;
				case 7:
					accumulatorValue = accumulatorValue.operation(SmartReal.OP_MULTIPLY, smrFieldValue,SmartReal.DEFAULT_SCALE);
					break;
				case 8:
					// Divides the field value by the accumulator, the reverse of action 9, and is
					// skipped when the divisor is zero so the accumulator keeps its value.
					if(accumulatorValue != null && (accumulatorValue.doubleValue() != 0.0)) {
						accumulatorValue = smrFieldValue.operation(SmartReal.OP_DIVIDE, accumulatorValue,SmartReal.DEFAULT_SCALE_MAXIMUM);
					}
					break;
				case 9:
					if(smrFieldValue !=null && (smrFieldValue.doubleValue()!=0.0)) {
						accumulatorValue = accumulatorValue.operation(SmartReal.OP_DIVIDE, smrFieldValue,SmartReal.DEFAULT_SCALE_MAXIMUM);
					}
					break;
				case 10:
					// The zero test uses the integer value, so a divisor between -1 and 1 that
					// truncates to 0 also skips the modulo.
					if(accumulatorValue != null && (accumulatorValue.intValue() != 0)) {
						accumulatorValue = smrFieldValue.operation(SmartReal.OP_MODULO, accumulatorValue,SmartReal.DEFAULT_SCALE);
					}
					break;
				case 11:
					if(smrFieldValue !=null && ( smrFieldValue.intValue() != 0) ) {
						accumulatorValue = accumulatorValue.operation(SmartReal.OP_MODULO, smrFieldValue,SmartReal.DEFAULT_SCALE);
					}
					break;
				case 12:
					accumulatorValue = accumulatorValue.operation(SmartReal.OP_NEGATE, 0.0,SmartReal.DEFAULT_SCALE);
					break;
				case 13:
					// Moving a value to an alternate accumulator. Make sure there is one...
					int alternateAccumulatorId = accumulators[i].accumulatorActions[2];
					if (alternateAccumulatorId == -1)
						continue;
					dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset] = new SmartReal(accumulatorValue,-1,isBigDecimal);
					// Setting j to 4 ends this slot's action loop, so the third byte, which here
					// holds an accumulator number, is never run as an action code.
					j=4;
					continue;				
				case 14:
					//Add an alternate accumulation value to this one
					alternateAccumulatorId = accumulators[i].accumulatorActions[2];
					if (alternateAccumulatorId == -1)
						continue;
					if (dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset]== null)
						alternateAccumulatorValue = SmartReal.valueOf(0.0,-1,isBigDecimal);
					else
						alternateAccumulatorValue = dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset];
					// The alternate accumulator is only read here. The sum replaces this slot's
					// accumulator, and the alternate keeps its value.
					accumulatorValue = alternateAccumulatorValue.operation(SmartReal.OP_ADD, accumulatorValue,SmartReal.DEFAULT_SCALE);
					j=4;
					continue;	
				case 15:
					//combine an alternate accumulation value with this one
					alternateAccumulatorId = accumulators[i].accumulatorActions[2];
					if (alternateAccumulatorId == -1)
						continue;
					if (dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset]== null)
						alternateAccumulatorValue = SmartReal.valueOf(0.0,-1,isBigDecimal);
					else
						alternateAccumulatorValue = dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset];
					accumulatorValue = alternateAccumulatorValue.operation(SmartReal.OP_MULTIPLY ,accumulatorValue,SmartReal.DEFAULT_SCALE);
					j=4;
					continue;
				case 16:
					alternateAccumulatorId = accumulators[i].accumulatorActions[2];
					if (alternateAccumulatorId == -1)
						continue;

					if (dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset]== null)
						alternateAccumulatorValue = SmartReal.valueOf(0.0,-1,isBigDecimal);
					else
						alternateAccumulatorValue = new SmartReal(dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset],-1,isBigDecimal);

					// A missing or zero alternate leaves the accumulator unchanged, but the action
					// loop still ends.
					if (alternateAccumulatorValue.doubleValue() != 0.0)  //we have a divisor .. otherwise, skip
						accumulatorValue = accumulatorValue.operation(SmartReal.OP_DIVIDE , alternateAccumulatorValue,SmartReal.DEFAULT_SCALE_MAXIMUM);
					j=4;
					continue;
				case 17:
					alternateAccumulatorId = accumulators[i].accumulatorActions[2];
					if (alternateAccumulatorId == -1)
						continue;

					if (dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset]== null)
						alternateAccumulatorValue = SmartReal.valueOf(0.0,-2,isBigDecimal);
					else
						alternateAccumulatorValue = new SmartReal(dataSpace.realSpace[alternateAccumulatorId + accumulatorOffset],-1,isBigDecimal);

					if (alternateAccumulatorValue.doubleValue() != 0.0)  //we have a divisor .. otherwise, skip
						// combine the accumulator with its modulus by the alternate accumulator
						accumulatorValue = accumulatorValue.operation(SmartReal.OP_ASSIGN, accumulatorValue.operation(SmartReal.OP_MODULO, alternateAccumulatorValue,SmartReal.DEFAULT_SCALE),SmartReal.DEFAULT_SCALE);
					j=4;
					continue;
				}
			}
			// Every slot that is processed is written back, even when none of its actions changed
			// the value.
			dataSpace.realSpace[accumulatorId] = new SmartReal(accumulatorValue,-1,isBigDecimal);
		}
	}

	
	 
	/* For debugging */
    @Override
    public String toString() {
            return "USE ACCUMULATOR standard rule:  rule group = " + ruleGroup + '\n';
    }


	
	
}
