package standin;

import de.bwaldvogel.mongo.MongoServer;

/**
 * Stand-in for a MongoDB server: runs mongo-java-server (a real wire-protocol server with an
 * in-memory backend that also answers the user and role commands, see {@link UserRoleBackend}, and holds the
 * BSON values the library cannot, see {@link BsonCarriers}) on 127.0.0.1. The port is the first argument, 27017 by default. Point a
 * connection at it as at any server; everything it holds is lost when it stops.
 */
public class MongoStandIn {

	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new UserRoleBackend());
		server.bind("127.0.0.1", port);
		return server;
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
