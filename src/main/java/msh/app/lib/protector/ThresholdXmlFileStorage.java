/*
 * Stores the list of threshold counters as one XML file with the root element "thresholds", using
 * a single shared XmlMapper for both reading and writing.
 */
package msh.app.lib.protector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ThresholdXmlFileStorage {
    private static final XmlMapper MAPPER = new XmlMapper();

    private final File file;

    public List<ThresholdCounter> load() throws IOException {
        // When there is no file yet, there are no counters.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        // ArrayList is requested so that callers can add to the list.
        List<ThresholdCounter> counters = MAPPER.readValue(file, new TypeReference<ArrayList<ThresholdCounter>>() { });
        // A null result is replaced by an empty list.
        return counters == null ? new ArrayList<>() : counters;
    }

    public void save(List<ThresholdCounter> counters) throws IOException {
        // Creates any missing parent folders; getAbsoluteFile gives a bare file name a parent
        // folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        MAPPER.writer().withRootName("thresholds").writeValue(file, counters);
    }
}
