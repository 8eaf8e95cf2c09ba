package t3.task;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.bson.BsonBinaryReader;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;

/**
 * Reads BSON documents one after another from a stream, as mongodump writes them (a .bson file,
 * or the parts of an archive, where a length of -1 ends a block).
 */
final class BsonDocumentStream {

	/** Returned by {@link #read()} for the block terminator of an archive. */
	static final Document TERMINATOR = new Document();

	private static final DocumentCodec CODEC = new DocumentCodec();

	private final InputStream in;

	BsonDocumentStream(InputStream in) {
		this.in = in;
	}

	/**
	 * The next document, {@link #TERMINATOR} for a length of -1, or null at the end of the stream.
	 */
	Document read() throws IOException {
		byte[] lengthBytes = new byte[4];
		int n = in.readNBytes(lengthBytes, 0, 4);
		if (n == 0) {
			return null;
		}
		if (n < 4) {
			throw new EOFException("The BSON data ends in the middle of a document");
		}
		int length = ByteBuffer.wrap(lengthBytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
		if (length == -1) {
			return TERMINATOR;
		}
		if (length < 5) {
			throw new IOException("Invalid BSON document length " + length);
		}
		byte[] bytes = new byte[length];
		System.arraycopy(lengthBytes, 0, bytes, 0, 4);
		if (in.readNBytes(bytes, 4, length - 4) < length - 4) {
			throw new EOFException("The BSON data ends in the middle of a document");
		}
		try (BsonBinaryReader reader = new BsonBinaryReader(ByteBuffer.wrap(bytes))) {
			return CODEC.decode(reader, DecoderContext.builder().build());
		}
	}

	/**
	 * Creates the indexes listed in the "indexes" of a mongodump metadata document (JSON), except
	 * the _id index.
	 */
	static void createIndexes(com.mongodb.client.MongoDatabase database, String collection, String metadataJson) {
		if (metadataJson == null || metadataJson.isBlank()) {
			return;
		}
		Object indexes = Document.parse(metadataJson).get("indexes");
		if (!(indexes instanceof List)) {
			return;
		}
		List<Document> specs = new ArrayList<>();
		for (Object o : (List<?>) indexes) {
			if (o instanceof Document && !"_id_".equals(((Document) o).getString("name"))) {
				Document spec = new Document((Document) o);
				spec.remove("v");
				spec.remove("ns");
				specs.add(spec);
			}
		}
		if (!specs.isEmpty()) {
			database.runCommand(new Document("createIndexes", collection).append("indexes", specs));
		}
	}
}
