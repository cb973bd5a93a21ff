package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.storage.StorageSystem;

import java.util.Map;

/**
 * Operations on the stored fields, at the current location of the active side: 64 GET_FIELD and
 * 65 SET_FIELD (storage group short, field short); 66 COUNT (group short: its instances under the
 * current location); 67 DELETE (group short: the current instance); 68 OCCURRENCES (record id int:
 * how often the block was matched).
 */
public class StorageOpcodes extends OpcodeSet {

	public StorageOpcodes(ExtendedRuleExecuter executer) {
		super(executer, range(64, 68));
	}

	@Override
	protected void execute(int op) throws RuleException {
		ExtendedRuleExecuter x = executer;
		TranslationEngineImpl engine = x.getEngine();
		StorageSystem storage = engine.getStorageSystem();
		Index at = engine.getActiveBlockSequencer() == null ? new Index(1)
				: engine.getActiveBlockSequencer().getCurrentLocationIndices();
		switch (op) {
		case 64: {
			int group = x.readShort();
			int field = x.readShort();
			x.push(storage.getFieldInStore(group, at, field));
			break;
		}
		case 65: {
			int group = x.readShort();
			int field = x.readShort();
			storage.setFieldInStore(group, at, field, x.pop());
			break;
		}
		case 66: {
			int group = x.readShort();
			x.push(Long.valueOf(storage.countGroupInstances(group, at.getDepth() - 1, at)));
			break;
		}
		case 67: {
			int group = x.readShort();
			storage.deleteGroup(group, at, at);
			break;
		}
		case 68: {
			int recordId = x.readInt();
			Map<Long, StorageOpcodeResult> occ = engine.getBlockOccurrences();
			StorageOpcodeResult r = occ == null ? null
					: occ.get(StorageOpcodeResult.getKey(recordId, 0, engine.isProcessingInput()));
			x.push(Long.valueOf(r == null ? 0 : r.getOccurrences()));
			break;
		}
		default: throw new RuleException("unknown storage operation " + op);
		}
	}
}
