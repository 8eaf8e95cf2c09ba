/*
 * Rewrites raw BSON wire messages on both sides of mongo-java-server's protocol handlers. install
 * adds Inbound, which frames each message by its length prefix and wraps values the library cannot
 * hold in carrier documents. It also adds Outbound, which turns carriers in replies back into
 * their values. message walks OP_MSG sections or the single-document bodies of the other opcodes,
 * and document recurses into embedded documents and arrays. types separately rewrites $type
 * conditions of a command so they reach the carriers.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.wire.MongoWireProtocolHandler;
import de.bwaldvogel.mongo.wire.MongoWireReplyEncoder;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.ByteToMessageDecoder;

/**
 * Part of the MongoDB stand-in ({@link MongoStandIn}): the BSON values mongo-java-server 1.47.0 cannot hold. Its
 * {@code BsonDecoder.decodeBinary} refuses binary subtypes other than 0, 3 and 4 (and 3 or 4 not 16 bytes long),
 * {@code decodeValue} refuses Symbol, DBPointer and code with scope (the connection is closed), subtype 128 is read
 * as 0, and its {@code BsonType} has no javascript, symbol, dbPointer or javascriptWithScope for $type. So each
 * connection gets two handlers: incoming messages carry such a value (and Code) as the document
 * {"§type": its BSON type, "§value": BinData(0, its bytes)}, which the library stores, compares and returns as any
 * document, and outgoing messages turn the carrier back into the value; {@link #types} asks a $type naming these
 * types of the carriers.
 */
final class BsonCarriers {

	private static final byte[] TYPE = key(0x10, "\u00a7type");
	private static final byte[] VALUE = key(0x05, "\u00a7value");

	private BsonCarriers() {
	}

	private static byte[] key(int type, String name) {
		byte[] utf8 = name.getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[utf8.length + 2];
		key[0] = (byte) type;
		System.arraycopy(utf8, 0, key, 1, utf8.length);
		return key;
	}

	/** Puts the carrying handlers into the connection's pipeline, once. */
	static void install(Channel channel) {
		if (channel != null && channel.pipeline().get(Inbound.class) == null) {
			channel.pipeline().addBefore(channel.pipeline().context(MongoWireProtocolHandler.class).name(), null, new Inbound());
			channel.pipeline().addBefore(channel.pipeline().context(MongoWireReplyEncoder.class).name(), null, new Outbound());
		}
	}

	private static final class Inbound extends ByteToMessageDecoder {
		@Override
		protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
			if (in.readableBytes() >= 4 && in.readableBytes() >= in.getIntLE(in.readerIndex())) {
				out.add(message(in.readSlice(in.getIntLE(in.readerIndex())), ctx.alloc().buffer(), true));
			}
		}
	}

	private static final class Outbound extends ChannelOutboundHandlerAdapter {
		@Override
		public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
			if (msg instanceof ByteBuf bytes && bytes.isReadable()) {
				msg = message(bytes, ctx.alloc().buffer(), false);
				bytes.release();
			}
			ctx.write(msg, promise);
		}
	}

	/** One wire message (OP_MSG, OP_QUERY or OP_REPLY) with its documents carried (in) or given back (out). */
	private static ByteBuf message(ByteBuf in, ByteBuf out, boolean inbound) {
		int opCode = in.getIntLE(in.readerIndex() + 12);
		int head = opCode == 2013 ? 20 : opCode == 2004 ? 29 + in.bytesBefore(in.readerIndex() + 20, in.readableBytes() - 20, (byte) 0) : 36;
		int end = in.writerIndex() - (opCode == 2013 && (in.getIntLE(in.readerIndex() + 16) & 1) != 0 ? 4 : 0);
		out.writeBytes(in, head);
		while (in.readerIndex() < end) {
			byte kind = opCode == 2013 ? in.readByte() : 0;
			if (opCode == 2013) {
				out.writeByte(kind);
			}
			if (kind == 1) {
				int size = out.writerIndex();
				int sectionEnd = in.readerIndex() + in.getIntLE(in.readerIndex());
				out.writeBytes(in, 5 + in.bytesBefore(in.readerIndex() + 4, sectionEnd - in.readerIndex() - 4, (byte) 0));
				while (in.readerIndex() < sectionEnd) {
					document(in, out, inbound);
				}
				out.setIntLE(size, out.writerIndex() - size);
			} else {
				document(in, out, inbound);
			}
		}
		out.writeBytes(in);
		return out.setIntLE(0, out.writerIndex());
	}

	private static void document(ByteBuf in, ByteBuf out, boolean inbound) {
		int start = out.writerIndex();
		int end = in.readerIndex() + in.readIntLE() - 1;
		out.writeIntLE(0);
		while (in.readerIndex() < end) {
			byte type = in.readByte();
			int name = in.readerIndex();
			int nameLength = in.bytesBefore((byte) 0) + 1;
			ByteBuf value = in.skipBytes(nameLength).readSlice(size(type, in));
			int carried = inbound ? -1 : carriedType(type, value);
			out.writeByte(carried >= 0 ? carried : inbound && carried(type, value) ? 3 : type).writeBytes(in, name, nameLength);
			if (carried >= 0) {
				out.writeBytes(value, value.readerIndex() + 4 + TYPE.length + 4 + VALUE.length + 5, value.getIntLE(value.readerIndex() + 4 + TYPE.length + 4 + VALUE.length));
			} else if (inbound && carried(type, value)) {
				out.writeIntLE(4 + TYPE.length + 4 + VALUE.length + 5 + value.readableBytes() + 1).writeBytes(TYPE).writeIntLE(type)
						.writeBytes(VALUE).writeIntLE(value.readableBytes()).writeByte(0).writeBytes(value).writeByte(0);
			} else if (type == 3 || type == 4) {
				document(value, out, inbound);
			} else {
				out.writeBytes(value);
			}
		}
		in.skipBytes(1);
		out.writeByte(0).setIntLE(start, out.writerIndex() - start);
	}

	/** The size of the value of the given type that starts at the reader index. */
	private static int size(byte type, ByteBuf in) {
		int at = in.readerIndex();
		return switch (type) {
			case 1, 9, 0x11, 0x12 -> 8;
			case 2, 0x0D, 0x0E -> 4 + in.getIntLE(at);
			case 3, 4, 0x0F -> in.getIntLE(at);
			case 5 -> 5 + in.getIntLE(at);
			case 7 -> 12;
			case 8 -> 1;
			case 0x0B -> {
				int pattern = in.bytesBefore((byte) 0) + 1;
				yield pattern + in.bytesBefore(at + pattern, in.writerIndex() - at - pattern, (byte) 0) + 1;
			}
			case 0x0C -> 16 + in.getIntLE(at);
			case 0x10 -> 4;
			case 0x13 -> 16;
			default -> 0;
		};
	}

	/** Whether the library cannot hold the value (or, for Code, cannot match its type). */
	private static boolean carried(byte type, ByteBuf value) {
		if (type == 5) {
			int subtype = value.getByte(value.readerIndex() + 4);
			return subtype != 0 && !((subtype == 3 || subtype == 4) && value.getIntLE(value.readerIndex()) == 16);
		}
		return type >= 0x0C && type <= 0x0F;
	}

	/** The type a carrier document carries, -1 for another value. */
	private static int carriedType(byte type, ByteBuf value) {
		int at = value.readerIndex();
		int raw = 4 + TYPE.length + 4 + VALUE.length;
		if (type != 3 || value.readableBytes() < raw + 6 || !starts(value, at + 4, TYPE) || !starts(value, at + 4 + TYPE.length + 4, VALUE)
				|| value.getIntLE(at) != raw + 6 + value.getIntLE(at + raw)) {
			return -1;
		}
		return value.getIntLE(at + 4 + TYPE.length);
	}

	private static boolean starts(ByteBuf buffer, int at, byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			if (buffer.getByte(at + i) != bytes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The command with each {@code {field: {$type: ...}}} that names a carried type asked of the carriers' §type
	 * (binData also of the library's own binaries; object leaves the carriers out).
	 */
	static Object types(Object value) {
		if (value instanceof Collection<?> list) {
			List<Object> out = new ArrayList<>();
			list.forEach(v -> out.add(types(v)));
			return out;
		}
		if (!(value instanceof Document document)) {
			return value;
		}
		Document out = new Document();
		List<Object> and = new ArrayList<>();
		for (Map.Entry<String, Object> entry : document.entrySet()) {
			boolean condition = !entry.getKey().startsWith("$") && entry.getValue() instanceof Document;
			Document test = condition ? typeTest(entry.getKey(), ((Document) entry.getValue()).get("$type")) : null;
			if (test == null) {
				out.put(entry.getKey(), types(entry.getValue()));
				continue;
			}
			and.add(test);
			Document rest = new Document((Document) entry.getValue());
			rest.remove("$type");
			if (!rest.isEmpty()) {
				and.add(new Document(entry.getKey(), types(rest)));
			}
		}
		if (!and.isEmpty()) {
			if (out.get("$and") instanceof List<?> before) {
				and.addAll(before);
			}
			out.put("$and", and);
		}
		return out;
	}

	private static Document typeTest(String field, Object types) {
		List<Object> own = new ArrayList<>();
		List<Object> carried = new ArrayList<>();
		boolean object = false;
		Collection<?> list = types instanceof Collection ? (Collection<?>) types : types == null ? List.of() : List.of(types);
		for (Object type : list) {
			int alias = List.of("object", "binData", "dbPointer", "javascript", "symbol", "javascriptWithScope").indexOf(type);
			int number = type instanceof Number ? ((Number) type).intValue() : alias < 0 ? -1 : new int[] { 3, 5, 12, 13, 14, 15 }[alias];
			object |= number == 3;
			if (number < 12 || number > 15) {
				own.add(type);
			}
			if (number == 5 || number >= 12 && number <= 15) {
				carried.add(number);
			}
		}
		if (carried.isEmpty() && !object) {
			return null;
		}
		List<Document> or = new ArrayList<>();
		if (!own.isEmpty()) {
			Document ownTest = new Document(field, new Document("$type", own));
			// On a real server, $type object never matches a symbol, code or binary value.
			// Carriers are plain documents to the library, so a document counts as an object here
			// only when it has no §type field.
			or.add(object ? new Document("$and", List.of(ownTest, new Document(field + ".\u00a7type", new Document("$exists", false)))) : ownTest);
		}
		if (!carried.isEmpty()) {
			or.add(new Document(field + ".\u00a7type", new Document("$in", carried)));
		}
		return new Document("$or", or);
	}
}
