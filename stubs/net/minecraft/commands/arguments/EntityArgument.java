// Stand-in for Minecraft's EntityArgument: only the single-player argument, by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument {
    public static ArgumentType<String> m_91466_() {
        return reader -> {
            // Only a bare unquoted name is read; the game's argument also takes selectors such as
            // @p.
            String name = reader.readUnquotedString();
            if (name.isEmpty()) {
                throw new CommandSyntaxException("Expected a player name");
            }
            return name;
        };
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81377_().m_6846_().m_11255_(context.getArgument(name, String.class));
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
