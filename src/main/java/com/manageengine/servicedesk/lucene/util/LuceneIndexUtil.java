/*
 * search loads the chosen Solution rows and writes them into an in-memory index with one analyzer.
 * It then parses the query with the same analyzer over TITLE and CONTENTS and returns the stored
 * SOLUTIONID values in score order. Nothing is kept between calls, so every search sees the table
 * as it is then. getSearchModuleID supplies the module id that search accepts.
 */
package com.manageengine.servicedesk.lucene.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.ByteBuffersDirectory;

/**
 * Full-text search over the solutions' title and text, switched by search.lucene.enabled in the
 * settings. The index is built from the Solution table for each search.
 */
public class LuceneIndexUtil {
    private static LuceneIndexUtil luceneIndexUtil = null;
    /**
     * Solution is the only module, so any other name gets null from getSearchModuleID.
     */
    private static final Map<String, Long> MODULES = Map.of("Solution", 1L);

    public static synchronized LuceneIndexUtil getInstance() {
        if (luceneIndexUtil == null) {
            luceneIndexUtil = new LuceneIndexUtil();
        }
        return luceneIndexUtil;
    }

    public Long getSearchModuleID(String moduleName) {
        return MODULES.get(moduleName);
    }

    public boolean isLuceneSearchEnabled() {
        // A missing setting gives null, which parseBoolean reads as false; only "true", in any
        // letter case, turns search on.
        return Boolean.parseBoolean(ResourcesUtil.getInstance().getSetting("search.lucene.enabled"));
    }

    /**
     * The ids of the module's records that match the text, best first, among the given ids when
     * there are any. The text takes Lucene's query syntax ("..." for a phrase).
     */
    public ArrayList<Long> search(Long moduleId, String text, List<String> ids) throws Exception {
        // Because of the comparison order, a null moduleId fails with IllegalArgumentException
        // rather than NullPointerException.
        if (!MODULES.get("Solution").equals(moduleId)) {
            throw new IllegalArgumentException("No search index for module " + moduleId);
        }
        // An empty id list means no criterion, so every solution is indexed; otherwise each id is
        // parsed with Long.valueOf, and an id that is not a number throws NumberFormatException.
        Criteria criteria = ids.isEmpty() ? null : new Criteria(Column.getColumn("Solution", "SOLUTIONID"), ids.stream().map(Long::valueOf).toArray(), 8);
        StandardAnalyzer analyzer = new StandardAnalyzer();
        ByteBuffersDirectory directory = new ByteBuffersDirectory();
        // Closing the writer commits the documents, so the reader opened below sees all of them.
        try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(analyzer))) {
            for (Iterator it = DataAccessUtil.getInstance().get("Solution", criteria).getRows("Solution"); it.hasNext();) {
                Row row = (Row) it.next();
                Document doc = new Document();
                // Only the id is stored; title and text are indexed but not kept, so a hit can
                // give back nothing but its id.
                doc.add(new StoredField("SOLUTIONID", row.getLong("SOLUTIONID")));
                // String.valueOf turns a null column into the text "null", which is then indexed
                // like any other word.
                doc.add(new TextField("TITLE", String.valueOf(row.get("TITLE")), Field.Store.NO));
                doc.add(new TextField("CONTENTS", String.valueOf(row.get("CONTENTS")), Field.Store.NO));
                writer.addDocument(doc);
            }
        }
        ArrayList<Long> result = new ArrayList<>();
        try (DirectoryReader reader = DirectoryReader.open(directory)) {
            IndexSearcher searcher = new IndexSearcher(reader);
            // Bad query syntax makes parse throw Lucene's ParseException, which leaves the method.
            MultiFieldQueryParser parser = new MultiFieldQueryParser(new String[]{"TITLE", "CONTENTS"}, analyzer);
            // Asking for as many hits as there are documents returns every match; Lucene needs a
            // positive count, so with no rows indexed, max turns 0 into 1 and the result is an
            // empty list.
            for (ScoreDoc hit : searcher.search(parser.parse(text), Math.max(1, reader.numDocs())).scoreDocs) {
                result.add(searcher.storedFields().document(hit.doc).getField("SOLUTIONID").numericValue().longValue());
            }
        }
        return result;
    }
}
