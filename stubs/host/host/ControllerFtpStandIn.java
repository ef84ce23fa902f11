/*
 * Stands in for a BC1/BC2 controller's file store (a device): an FTP server on 127.0.0.1 that, as
 * the controller does, lets in the empty user and takes files into its folders (2w, mc, js, as its
 * clean commands name them). Apache FtpServer serves; the empty USER is taken as anonymous.
 */
package host;

import java.io.Closeable;
import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.USER;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class ControllerFtpStandIn implements Closeable
{
    private final FtpServer server;
    private final Listener listener;

    /** root: the controller's file system. */
    public ControllerFtpStandIn(File root) throws Exception
    {
        for (String dir : new String[] { "2w", "mc", "js" })
            new File(root, dir).mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(0);
        listener = lf.createListener();
        factory.addListener("default", listener);
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        CommandFactoryFactory commands = new CommandFactoryFactory();
        final USER login = new USER();
        commands.addCommand("USER", (session, context, request) ->
                login.execute(session, context, request.hasArgument() ? request : new DefaultFtpRequest("USER anonymous")));
        factory.setCommandFactory(commands.createCommandFactory());
        server = factory.createServer();
        server.start();
    }

    public int port()
    {
        return listener.getPort();
    }

    @Override
    public void close()
    {
        server.stop();
    }
}
