/*
 * Builds ten static lookup tables of 256 ints each, once, when the class is initialized, by
 * parsing the hex strings held in the class. encTable0 and decTable0 take eight hex digits per
 * entry, and tables 1 to 3 of each set are byte rotations of them, filled in the same loop.
 * sBoxWords and invSBoxWords take two hex digits per entry and copy that byte into all four bytes
 * of the int. The arrays are static and package-private, so every user in the package shares one
 * copy and sees any change made to an element.
 */
package com.zalmerix.ecc.scheme;

/**
 * Has only static members; an exception thrown by any static block surfaces as
 * ExceptionInInitializerError on first use of the class.
 */
final class AESUtil {
	
    /**
     * encTable0 holds the parsed words, and encTable1 to encTable3 hold rotations of the same word
     * at each index.
     */
    static final int[] encTable0 = new int[256];
    static final int[] encTable1 = new int[256];
    static final int[] encTable2 = new int[256];
    static final int[] encTable3 = new int[256];
    /**
     * Each element repeats one parsed byte in all four byte positions.
     */
    static final int[] sBoxWords = new int[256];
    
    /**
     * decTable0 holds words parsed from decTable0H, and decTable1 to decTable3 are its rotations
     * right by 8, 16 and 24 bits.
     */
    static final int[] decTable0 = new int[256];
    static final int[] decTable1 = new int[256];
    static final int[] decTable2 = new int[256];
    static final int[] decTable3 = new int[256];
    /**
     * Same layout as sBoxWords, built from invSBoxWordsH.
     */
    static final int[] invSBoxWords = new int[256];
    	
    /** tables for encryption */
    private static final String encTable0H =
    "c66363a5f87c7c84ee777799f67b7b8dfff2f20dd66b6bbdde6f6fb191c5c5546030305002010103ce6767a9562b2b7de7fefe19b5d7d7624dababe6ec76769a8fcaca451f82829d89c9c940fa7d7d87effafa15b25959eb8e4747c9fbf0f00b41adadecb3d4d4675fa2a2fd45afafea239c9cbf53a4a4f7e47272969bc0c05b75b7b7c2e1fdfd1c3d9393ae4c26266a6c36365a7e3f3f41f5f7f70283cccc4f6834345c51a5a5f4d1e5e534f9f1f108e2717193abd8d873623131532a15153f0804040c95c7c752462323659dc3c35e30181828379696a10a05050f2f9a9ab50e070709241212361b80809bdfe2e23dcdebeb264e2727697fb2b2cdea75759f1209091b1d83839e582c2c74341a1a2e361b1b2ddc6e6eb2b45a5aee5ba0a0fba45252f6763b3b4db7d6d6617db3b3ce5229297bdde3e33e5e2f2f7113848497a65353f5b9d1d16800000000c1eded2c40202060e3fcfc1f79b1b1c8b65b5bedd46a6abe8dcbcb4667bebed97239394b944a4ade984c4cd4b05858e885cfcf4abbd0d06bc5efef2a4faaaae5edfbfb16864343c59a4d4dd766333355118585948a4545cfe9f9f91004020206fe7f7f81a05050f0783c3c44259f9fba4ba8a8e3a25151f35da3a3fe804040c0058f8f8a3f9292ad219d9dbc70383848f1f5f50463bcbcdf77b6b6c1afdada754221216320101030e5ffff1afdf3f30ebfd2d26d81cdcd4c180c0c1426131335c3ecec2fbe5f5fe1359797a2884444cc2e17173993c4c45755a7a7f2fc7e7e827a3d3d47c86464acba5d5de73219192be6737395c06060a0198181989e4f4fd1a3dcdc7f44222266542a2a7e3b9090ab0b8888838c4646cac7eeee296bb8b8d32814143ca7dede79bc5e5ee2160b0b1daddbdb76dbe0e03b64323256743a3a4e140a0a1e924949db0c06060a4824246cb85c5ce49fc2c25dbdd3d36e43acacefc46262a6399191a8319595a4d3e4e437f279798bd5e7e7328bc8c8436e373759da6d6db7018d8d8cb1d5d5649c4e4ed249a9a9e0d86c6cb4ac5656faf3f4f407cfeaea25ca6565aff47a7a8e47aeaee9100808186fbabad5f07878884a25256f5c2e2e72381c1c2457a6a6f173b4b4c797c6c651cbe8e823a1dddd7ce874749c3e1f1f21964b4bdd61bdbddc0d8b8b860f8a8a85e07070907c3e3e4271b5b5c4cc6666aa904848d806030305f7f6f6011c0e0e12c26161a36a35355fae5757f969b9b9d01786869199c1c1583a1d1d27279e9eb9d9e1e138ebf8f8132b9898b322111133d26969bba9d9d970078e8e89339494a72d9b9bb63c1e1e2215878792c9e9e92087cece49aa5555ff50282878a5dfdf7a038c8c8f59a1a1f8098989801a0d0d1765bfbfdad7e6e631844242c6d06868b8824141c3299999b05a2d2d771e0f0f117bb0b0cba85454fc6dbbbbd62c16163a";
    
    static {
    	// Entry i uses hex digits 8i to 8i+7, so the string must hold at least 2048 digits, or
    	// substring throws and class initialization fails.
    	for (int i = 0; i < 256; i++) {
    		// Parses the word as two 4-digit halves because Integer.parseInt of all eight digits
    		// throws NumberFormatException for any value at or above 0x80000000. Each half is at
    		// most 0xffff, so shifting the high half left 16 and ORing in the low half rebuilds
    		// the full bit pattern, negative ints included. For i = 1 the halves are chars 8 to 11
    		// and 12 to 15.
    		encTable0[i] = Integer.parseInt(encTable0H.substring(i<<3, (i<<3)+4), 16)<<16 | 
    			Integer.parseInt(encTable0H.substring((i<<3)+4, (i<<3)+8), 16);
    		// For a word 0xAABBCCDD, encTable3 gets 0xBBCCDDAA (right by 24, written as left by
    		// 8), encTable1 gets 0xDDAABBCC (right by 8) and encTable2 gets 0xCCDDAABB (right by
    		// 16). encTable0[i] is stored first, so these lines read the finished word.
    		encTable3[i] = (encTable0[i]>>>24) | (encTable0[i]<<8);
    		encTable1[i] = (encTable0[i]>>>8) | (encTable0[i]<<24);
    		encTable2[i] = (encTable0[i]>>>16) | (encTable0[i]<<16);
    	}
    }
    
    /** tables for decryption */
    private static final String decTable0H =
    "51f4a7507e4165531a17a4c33a275e963bab6bcb1f9d45f1acfa58ab4be303932030fa55ad766df688cc7691f5024c254fe5d7fcc52acbd726354480b562a38fdeb15a4925ba1b6745ea0e985dfec0e1c32f7502814cf0128d4697a36bd3f9c6038f5fe715929c95bf6d7aeb955259dad4be832d587421d349e069298ec9c84475c2896af48e797899583e6b27b971ddbee14fb6f088ad17c920ac667dce3ab463df4a18e51a31829751336062537f45b16477e0bb6bae84fe81a01cf9082b94704868588f45fd1994de6c87527bf8b7ab73d323724b02e2e31f8f576655ab2ab2eb28072fb5c20386c57b9ad33708a5302887f223bfa5b202036abaed16825c8acf1c2ba779b492f307f2f04e69e2a165daf4cd0605bed5d134621fc4a6fe8a342e539da2f355a0058ae132a4f6eb750b83ec394060efaa5e719f06bd6e10513e218af996dd063ddd3e05ae4de6bd4691548db571c45d050406d46f605015ff1998fb24d6bde997894043cc67d99e77b0e842bd07898b88e7195b3879c8eedba17c0a477c420fe9f8841ec90000000009808683322bed481e1170ac6c5a724efd0efffb0f8538563daed51e362d39270a0fd964685ca6219b5b54d124362e3a0c0a67b19357e70fb4ee96d21b9b919e80c0c54f61dc20a25a774b691c121a16e293ba0ac0a02ae53c22e043121b171d0e090d0bf28bc7ad2db6a8b9141ea9c857f11985af75074cee99ddbba37f60fdf701269f5c72f5bc44663bc55bfb7e348b432976cb23c6dcb6edfc68b8e4f163d731dcca426385101397224084c61120854a247dd2bb3df8aef93211c729a16d1d9e2f4bdcb230f30d8652ec77c1e3d02bb3166ca970b999119448fa47e96422a8fc8cc4a0f03f1a567d2cd8223390ef87494ec7d938d1c18ccaa2fe98d40b36a6f581cfa57ade28dab78e263fadbfa42c3a9de45078920d6a5fcc9b547e4662f68d13c290d8b8e82e39f75e82c3aff59f5d80be69d0937c6fd52da9cf2512b3c8ac993b10187da7e89c636edb3bbb7bcd2678096e5918f4ec9ab701834f9aa8e6956e65aaffe67e21bccf08ef15e8e6bae79bd94a6f36ceea9f09d429b07cd631a4b2af2a3f2331c6a5943035a266c0744ebc37fc82caa6e090d0b033a7d815f104984a41ecdaf77fcd500e1791f62f764dd68d43efb04dccaa4d54e49604df9ed1b5e34c6a881bc12c1fb84665517f9d5eea04018c355dfa877473fb0b412eb3671d5a92dbd252e91056336dd647139ad7618c37a10c7a59f8148eeb133c89cea927eeb761c935e11ce5ed7a47b13c9cd2df5955f2733f1814ce7973c737bf53f7cdea5ffdaa5bdf3d6f147844db86caaff381b968c43e3824342cc2a3405f161dc372bce2250c283c498bff0d954139a80171080cb3ded8b4e49c6456c1907bcb8461d532b670486c5c74d0b85742";


    static {
    	// Uses the same two-half parsing as the encryption loop, over decTable0H.
    	for (int i = 0; i < 256; i++) {
    		decTable0[i] = Integer.parseInt(decTable0H.substring(i<<3, (i<<3)+4), 16)<<16 | 
    			Integer.parseInt(decTable0H.substring((i<<3)+4, (i<<3)+8), 16);
    		// The rotation amounts match the encryption tables: right by 8, 16 and 24 bits for
    		// tables 1, 2 and 3.
    		decTable1[i] = (decTable0[i]>>>8) | (decTable0[i]<<24);
    		decTable2[i] = (decTable0[i]>>>16) | (decTable0[i]<<16);
    		decTable3[i] = (decTable0[i]>>>24) | (decTable0[i]<<8);
    	}
    }
    
    /** inverse S-box */
    private static final String invSBoxWordsH =
    "52096ad53036a538bf40a39e81f3d7fb7ce339829b2fff87348e4344c4dee9cb"+
    "547b9432a6c2233dee4c950b42fac34e082ea16628d924b2765ba2496d8bd125"+
    "72f8f66486689816d4a45ccc5d65b6926c704850fdedb9da5e154657a78d9d84"+
    "90d8ab008cbcd30af7e45805b8b34506d02c1e8fca3f0f02c1afbd0301138a6b"+
    "3a9111414f67dcea97f2cfcef0b4e67396ac7422e7ad3585e2f937e81c75df6e"+
    "47f11a711d29c5896fb7620eaa18be1bfc563e4bc6d279209adbc0fe78cd5af4"+
    "1fdda8338807c731b11210592780ec5f60517fa919b54a0d2de57a9f93c99cef"+
    "a0e03b4dae2af5b0c8ebbb3c83539961172b047eba77d626e169146355210c7d";
    
    static {
    	// Takes two hex digits per entry, so entry i uses chars 2i and 2i+1 and the string needs
    	// 512 digits.
    	for (int i = 0; i < 256; i++) {
    		invSBoxWords[i] = (Integer.parseInt(invSBoxWordsH.substring(i<<1, (i<<1)+2), 16));
    		// Each parsed value is 0 to 255, so copying it into bytes 1 to 3 only repeats it: 0x1F
    		// becomes 0x1F1F1F1F, and a value of 0x80 or above yields a negative int.
    		invSBoxWords[i] |= (invSBoxWords[i]<<8) | (invSBoxWords[i]<<16) | (invSBoxWords[i]<<24);
    	}
    }
    
    /** S-box */
    private static final String sboxWordsH ="637c777bf26b6fc53001672bfed7ab76ca82c97dfa5947f0add4a2af9ca472c0"+
    "b7fd9326363ff7cc34a5e5f171d8311504c723c31896059a071280e2eb27b275"+
    "09832c1a1b6e5aa0523bd6b329e32f8453d100ed20fcb15b6acbbe394a4c58cf"+
    "d0efaafb434d338545f9027f503c9fa851a3408f929d38f5bcb6da2110fff3d2"+
    "cd0c13ec5f974417c4a77e3d645d197360814fdc222a908846eeb814de5e0bdb"+
    "e0323a0a4906245cc2d3ac629195e479e7c8376d8dd54ea96c56f4ea657aae08"+
    "ba78252e1ca6b4c6e8dd741f4bbd8b8a703eb5664803f60e613557b986c11d9e"+
    "e1f8981169d98e949b1e87e9ce5528df8ca1890dbfe6426841992d0fb054bb16";
    
    static {
    	for (int i = 0; i < 256; i++) {
    		// Uses the same per-byte parsing and four-fold copy as the inverse table, over
    		// sboxWordsH.
    		sBoxWords[i] = (Integer.parseInt(sboxWordsH.substring(i<<1, (i<<1)+2), 16));
    		sBoxWords[i] |= (sBoxWords[i]<<8) | (sBoxWords[i]<<16) | (sBoxWords[i]<<24);
    	}
    }
}
