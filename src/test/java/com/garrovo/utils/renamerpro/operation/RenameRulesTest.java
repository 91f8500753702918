package com.garrovo.utils.renamerpro.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.configuration.Configuration;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddIndexUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddTextUnit;
import com.garrovo.utils.renamerpro.operation.units.format.OriginalNameUnit;
import com.garrovo.utils.renamerpro.operation.units.format.ParentNameUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.AddAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ChangeCaseUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveByRegexUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveByTypeUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveMultipleUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceRegexUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.TrimUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the rename rests on: units, name generation and its checks. */
@RunWith(RobolectricTestRunner.class)
public class RenameRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String apply(BaseUnit unit, String name) {
        return unit.apply(name, context);
    }

    @Test
    public void modifierUnitsApply() {
        assertEquals("MY FILE", apply(new ChangeCaseUnit(1, false), "my File"));
        assertEquals("my file", apply(new ChangeCaseUnit(2, false), "my File"));
        assertEquals("My file.Txt", apply(new ChangeCaseUnit(3, false), "my file.TXT"));
        assertEquals("Hello World", apply(new ChangeCaseUnit(5, false), "hello WORLD"));

        assertEquals("a b", apply(new TrimUnit(1), " a b "));
        assertEquals("ab", apply(new TrimUnit(2), " a b "));

        assertEquals("abc", apply(new RemoveUnit("-"), "a-b-c"));
        assertEquals(" .", apply(new RemoveMultipleUnit("a, b"), "a b.ab"));

        assertEquals("cdef", apply(new RemoveAtPositionUnit(2, -1), "abcdef"));
        assertEquals("abcd", apply(new RemoveAtPositionUnit(-1, 2), "abcdef"));
        assertEquals("aef", apply(new RemoveAtPositionUnit(1, 3), "abcdef"));
        assertEquals("a", apply(new RemoveAtPositionUnit(1, 9), "abcdef"));
        assertEquals("abc", apply(new RemoveAtPositionUnit(5, -1), "abc"));

        assertEquals("ab", apply(new RemoveByTypeUnit(1), "a1.b2"));
        assertEquals("12", apply(new RemoveByTypeUnit(2), "a1.b2"));
        assertEquals("1.2", apply(new RemoveByTypeUnit(3), "a1.b2"));
        assertEquals("a.b", apply(new RemoveByTypeUnit(4), "a1.b2"));

        assertEquals("IMG", apply(new RemoveByRegexUnit("_\\d+"), "IMG_001"));
        assertEquals("IMG_001", apply(new RemoveByRegexUnit("(["), "IMG_001"));

        assertEquals("a b c", apply(new ReplaceUnit("_", " "), "a_b_c"));
        assertEquals("2024-photo", apply(new ReplaceRegexUnit("photo-(\\d+)", "$1-photo"), "photo-2024"));

        assertEquals("abXdef", apply(new ReplaceAtPositionUnit("X", 2, true), "abcdef"));
        assertEquals("abcXef", apply(new ReplaceAtPositionUnit("X", 2, false), "abcdef"));
        assertEquals("abc", apply(new ReplaceAtPositionUnit("X", -1, true), "abc"));

        assertEquals("abXcdef", apply(new AddAtPositionUnit(2, true, "X"), "abcdef"));
        assertEquals("abcdXef", apply(new AddAtPositionUnit(2, false, "X"), "abcdef"));
        assertEquals("abcX", apply(new AddAtPositionUnit(9, true, "X"), "abc"));
        assertEquals("abcdXef", apply(new AddAtPositionUnit(-2, true, "X"), "abcdef"));
    }

    @Test
    public void parentNameKeepsItsDotsAndLetterClassesSpareBrackets() {
        File song = new File(new File(Environment.getExternalStorageDirectory(), "Trip.2023"), "Song [Live] 2.mp3");
        assertEquals("Trip.2023", new ParentNameUnit().build(new StorageFile(song), 0, context));
        assertEquals(" [] 2", apply(new RemoveByTypeUnit(2), "Song [Live] 2"));
        assertEquals("SongLive", apply(new RemoveByTypeUnit(4), "Song [Live] 2"));
    }

    @Test
    public void indexUnitCountsFromStartByStepWithPadding() {
        StorageFile file = new StorageFile(new File("a.txt"));
        assertEquals("7", new AddIndexUnit(1, 0, 2).build(file, 3, context));
        assertEquals("007", new AddIndexUnit(1, 3, 2).build(file, 3, context));
        assertEquals("1234", new AddIndexUnit(1234, 2, 1).build(file, 0, context));
    }

    private Configuration config(BaseUnit... format) {
        Configuration configuration = new Configuration();
        configuration.setFormatUnits(new ArrayList<>(Arrays.asList(format)));
        configuration.setModifierUnits(new ArrayList<BaseUnit>());
        return configuration;
    }

    private List<StorageFile> files(File dir, String... names) throws Exception {
        List<StorageFile> files = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name);
            file.createNewFile();
            files.add(new StorageFile(file));
        }
        return files;
    }

    @Test
    public void duplicateNamesAreCountedAndNumbered() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "dups");
        dir.mkdirs();
        RenameOperation operation = new RenameOperation(files(dir, "a.jpg", "b.jpg", "c.jpg", "d.png"),
                config(new AddTextUnit("x")), null, RenameOperation.RENAME_FILES);
        operation.generateFileNames(context);
        assertEquals(2, operation.checkDuplicateFiles());
        operation.fixDuplicateNames();
        assertEquals(Arrays.asList("x.jpg", "x(1).jpg", "x(2).jpg", "x.png"), operation.outputFiles);
    }

    @Test
    public void existingTargetsAreCountedBesideTheSourceOrInTheOutput() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "existing");
        File out = new File(dir, "out");
        out.mkdirs();
        List<StorageFile> input = files(dir, "a.txt", "b.txt");
        new File(dir, "x.txt").createNewFile();
        new File(out, "c.txt").createNewFile();

        RenameOperation rename = new RenameOperation(input, config(new AddTextUnit("x")), null, RenameOperation.RENAME_FILES);
        rename.generateFileNames(context);
        assertEquals(2, rename.checkExistingFiles());

        RenameOperation copy = new RenameOperation(input, config(new AddTextUnit("c")),
                new StorageFile(out), RenameOperation.COPY_FILES);
        copy.generateFileNames(context);
        assertEquals(2, copy.checkExistingFiles());
        RenameOperation fresh = new RenameOperation(input, config(new OriginalNameUnit()),
                new StorageFile(out), RenameOperation.COPY_FILES);
        fresh.generateFileNames(context);
        assertEquals(0, fresh.checkExistingFiles());
    }

    @Test
    public void configurationValidity() {
        assertFalse(config().isValid());
        assertFalse(config(new OriginalNameUnit()).isValid());
        Configuration withExtension = config(new OriginalNameUnit());
        withExtension.setExtension("");
        assertTrue(withExtension.isValid());
        assertTrue(config(new OriginalNameUnit(), new AddTextUnit("x")).isValid());
    }

    @Test
    public void namesSortNaturally() {
        List<StorageFile> files = new ArrayList<>();
        for (String name : new String[]{"file10.txt", "File2.txt", "file1.txt", "a05.txt", "a5.txt"}) {
            files.add(new StorageFile(new File(name)));
        }
        Collections.sort(files, new FileUtils.NameComparator(1));
        List<String> names = new ArrayList<>();
        for (StorageFile file : files) {
            names.add(file.getName());
        }
        assertEquals(Arrays.asList("a05.txt", "a5.txt", "file1.txt", "File2.txt", "file10.txt"), names);
        assertEquals("gz", FileUtils.getExtensionForFileName("a.tar.gz"));
        assertEquals("a.tar", FileUtils.stripExtension("a.tar.gz"));
        assertEquals(".bashrc", FileUtils.stripExtension(".bashrc"));
    }
}
