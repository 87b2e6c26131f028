// Part of the stand-in server (not Paper API): what players and the console share: every message,
// action bar and title they receive is printed as "[NAME] text" in plain text.
package dev.standin.server;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

abstract class AbstractSender implements CommandSender {
    protected final ServerImpl server;

    AbstractSender(ServerImpl server) {
        this.server = server;
    }

    void print(String text) {
        server.output().line("[" + getName() + "] ", text);
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            print(message);
        }
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public void sendMessage(Component message) {
        print(Output.plain(message));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) {
        print(Output.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        print("actionbar: " + Output.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        // Unlike Adventure, which displays the title on the client with its fade times, this stub
        // ignores those times and prints title and subtitle together on one line.
        print("title: " + Output.plain(title.title()) + " | " + Output.plain(title.subtitle()));
    }

    @Override
    public Server getServer() {
        return server;
    }
}
