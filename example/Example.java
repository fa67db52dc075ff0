import com.garrobex.pubt.forc.annotations.Alias;
import com.garrobex.pubt.forc.annotations.AliasMap;
import com.garrobex.pubt.forc.annotations.ContainerRef;
import com.garrobex.pubt.forc.annotations.ContainerRefType;
import com.garrobex.pubt.forc.annotations.PropertyEntry;
import com.garrobex.pubt.forc.cfg.PropertyBag;
import com.garrobex.pubt.forc.oc.Container;

/**
 * The library's example: a caller's own reference, a property file, and alias binding.
 * Run as the README says, with the path of a property file as its argument.
 */
public class Example {

  /**
   * The container runs start after creating the single instance and stop when it shuts down;
   * "greeter" is the id the refs file and getReference use.
   */
  @ContainerRef(type = ContainerRefType.SINGLETON, id = "greeter", init = "start", dispose = "stop")
  public static class Greeter {

    private String state = "new";

    void start() {
      state = "started";
    }

    void stop() {
      System.out.println("Greeter disposed at shutdown");
    }
  }

  @PropertyEntry(group = "server", id = "name")
  static class ServerName {
  }

  static class Server {

    @Alias(name = "server.name")
    String name;

    @Alias(name = "server.port")
    int port;

    @Alias(name = "server.timeout")
    Long timeout;

    @Override
    public String toString() {
      return "Server[name=" + name + ", port=" + port + ", timeout=" + timeout + "]";
    }
  }

  public static void main(String[] args) {
    Container.loadConfig("example.refs");
    Greeter greeter = (Greeter)Container.getReference("greeter");
    // Prints "started" because the container has already run start before getReference returns.
    System.out.println("Greeter state: " + greeter.state);

    PropertyBag.loadProperties("file://" + args[0]);
    System.out.println("server.port = " + PropertyBag.getProperty("server.port"));
    // With false, an entry that has no value in the bag gives null.
    System.out.println("ServerName's @PropertyEntry = " + PropertyBag.getProperty(ServerName.class, false));

    // Keys with no @Alias field in Server, such as developer.trace, are ignored.
    Server server = new Server();
    // Values arrive as strings and are converted to each field's type. One that can not be
    // converted is logged, and the field keeps its value.
    for (String key : PropertyBag.getKeySet())
      AliasMap.resolveAliases(server, key, PropertyBag.getProperty(key));
    System.out.println("Bound: " + server);

    // Runs Greeter.stop. After this the container can not be loaded again.
    Container.shutdown();
  }
}
