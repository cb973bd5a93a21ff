import com.obbenor.woodstock.ui.BPFile;
import com.obbenor.woodstock.gbm.framework.process.*;
import com.obbenor.woodstock.gbm.framework.service.*;
import com.obbenor.woodstock.gbm.common.lang.LanguageRegistry;
import com.obbenor.woodstock.gbm.editor.jgo.*;
import com.obbenor.woodstock.gbm.editor.jgo.palettebuilder.*;
import com.obbenor.woodstock.gbm.editor.jgo.expressionbuilder.*;
import java.nio.file.*;
// a process file with a layout part, from the sample texts
BPFile bp = BPFile.newFile("target/demo.bp", "UTF8");
bp.writeGPLFile(Files.readString(Path.of("src/test/resources/gbm/demo.gpl")));
bp.writeLangFile(Files.readString(Path.of("src/test/resources/gbm/demo.bpml")));
bp.close();
GPLParser parser = new GPLParser();
parser.parseGPL("target/demo.bp");
GPLGraphBuilder graph = new GPLGraphBuilder();
graph.buildGraph(parser.getRoot());
for (Object o : graph.getGPLNodes()) { GPLNode n = (GPLNode) o; for (Object e : n.getEdgeList()) System.out.println(n.getInstanceName() + " -> " + ((GPLEdge) e).getDest().getInstanceName()); }
// the palette file, filled from the language and the services of services.wsdl
FlowPaletteParser pp = new FlowPaletteParser();
pp.setContentHandler(FlowPaletteManager.getInstance());
pp.parse("target/classes/com/obbenor/woodstock/gbm/editor/jgo/palettebuilder/palette.xml");
FlowPaletteManager.getInstance().setPaletteContents(LanguageRegistry.getLanguageRegistry().findLanguage("BPML", "0.3"), ServiceFactory.getInstance());
System.out.println(FlowPaletteManager.getInstance());
// the expression builder
ExpressionBuilderManager eb = new ExpressionBuilderManager();
eb.parse();
for (java.util.Iterator it = eb.getFunctionListModelIterator(); it.hasNext();) System.out.println("functions: " + ((FunctionListModel) it.next()).getName());
// a service table of the OpsCommand service's input fields
java.util.ArrayList<ServiceTableData> rows = new java.util.ArrayList<>();
ServiceOperation op = (ServiceOperation) ServiceFactory.isService("OpsCommand").getOperations().get(0);
for (Object f : op.getInputMessage().getFields().values()) { ServiceTableData d = new ServiceTableData(); d.setName(((SchemaElement) f).getElementName()); d.setValue(((SchemaElement) f).getValue()); rows.add(d); }
ServiceTableModel table = new ServiceTableModel(rows, false);
System.out.println(table.getColumnName(0) + "=" + table.getColumnName(1) + ": " + table.getValueAt(0, 0) + "=" + table.getValueAt(0, 1));
/exit
